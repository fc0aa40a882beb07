package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Server command "tree": shows the working tree of the repository given as argument. The work is done on the UI thread.
 */
public final class TreeHandler implements CommandServer.Handler {

    private final Dispatcher dispatcher;
    private final ActionExecutor actions;

    public TreeHandler(@NotNull Dispatcher dispatcher, @NotNull ActionExecutor actions) {
        this.dispatcher = dispatcher;
        this.actions = actions;
    }

    @Override
    @NotNull
    public String getCommand() {
        return "tree";
    }

    @Override
    @Nullable
    public String handle(@NotNull String argument) {
        if (argument.isEmpty()) {
            return "error\tpath expected";
        }
        actions.runOnUi(() -> dispatcher.dispatch("tree", argument));
        return "ok";
    }
}
