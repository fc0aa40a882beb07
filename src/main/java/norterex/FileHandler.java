package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Server command "file": shows the file given as argument in its repository window. The work is done on the UI thread.
 */
public final class FileHandler implements CommandServer.Handler {

    private final Dispatcher dispatcher;
    private final ActionExecutor actions;

    public FileHandler(@NotNull Dispatcher dispatcher, @NotNull ActionExecutor actions) {
        this.dispatcher = dispatcher;
        this.actions = actions;
    }

    @Override
    @NotNull
    public String getCommand() {
        return "file";
    }

    @Override
    @Nullable
    public String handle(@NotNull String argument) {
        if (argument.isEmpty()) {
            return "error\tpath expected";
        }
        actions.runOnUi(() -> dispatcher.dispatch("file", argument));
        return "ok";
    }
}
