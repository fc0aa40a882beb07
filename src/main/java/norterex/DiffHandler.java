/*
 * Answers the server command "diff". An empty argument gets the tab-separated reply "error\tpath
 * expected". Any other argument is handed to the dispatcher as the path under the name "diff", and
 * the reply is "ok".
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Server command "diff": shows the changes of the path given as argument.
 */
public final class DiffHandler implements CommandServer.Handler {

    private final Dispatcher dispatcher;

    public DiffHandler(@NotNull Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    @NotNull
    public String getCommand() {
        return "diff";
    }

    @Override
    @Nullable
    public String handle(@NotNull String argument) {
        if (argument.isEmpty()) {
            return "error\tpath expected";
        }
        dispatcher.dispatch("diff", argument);
        return "ok";
    }
}
