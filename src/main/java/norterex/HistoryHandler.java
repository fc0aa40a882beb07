/*
 * Answers the server command "history" by handing the argument to the dispatcher under the same
 * name and replying "ok", or replying with a tab-separated error.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Server command "history": shows the history of the file given as argument.
 */
public final class HistoryHandler implements CommandServer.Handler {

    private final Dispatcher dispatcher;

    public HistoryHandler(@NotNull Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    @NotNull
    public String getCommand() {
        return "history";
    }

    @Override
    @Nullable
    public String handle(@NotNull String argument) {
        // An empty argument never reaches the dispatcher.
        if (argument.isEmpty()) {
            return "error\tpath expected";
        }
        dispatcher.dispatch("history", argument);
        return "ok";
    }
}
