/*
 * Answers the command with a tab-separated error for an empty argument; otherwise it passes the
 * argument to the dispatcher under the name search and answers ok.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Server command "search": searches the text given as argument in the open repository.
 */
public final class SearchHandler implements CommandServer.Handler {

    private final Dispatcher dispatcher;

    public SearchHandler(@NotNull Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    @NotNull
    public String getCommand() {
        return "search";
    }

    @Override
    @Nullable
    public String handle(@NotNull String argument) {
        // An empty argument is rejected before dispatching, so the dispatcher never receives it.
        if (argument.isEmpty()) {
            return "error\tpath expected";
        }
        dispatcher.dispatch("search", argument);
        return "ok";
    }
}
