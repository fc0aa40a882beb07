package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Server command "merge": shows the merge of the file given as argument in its repository window. The work is done on
 * the UI thread.
 */
public final class MergeRequestHandler implements CommandServer.Handler {

    private final Dispatcher dispatcher;
    private final ActionExecutor actions;

    public MergeRequestHandler(@NotNull Dispatcher dispatcher, @NotNull ActionExecutor actions) {
        this.dispatcher = dispatcher;
        this.actions = actions;
    }

    @Override
    @NotNull
    public String getCommand() {
        return "merge";
    }

    @Override
    @Nullable
    public String handle(@NotNull String argument) {
        if (argument.isEmpty()) {
            return "error\tpath expected";
        }
        actions.runOnUi(() -> dispatcher.dispatch("merge", argument));
        return "ok";
    }
}
