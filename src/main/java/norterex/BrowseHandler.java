/*
 * Answers the command server's "browse" request by handing the path on to the dispatcher under the
 * same command name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Server command "browse": shows the repository browser for the path given as argument.
 */
public final class BrowseHandler implements CommandServer.Handler {

    private final Dispatcher dispatcher;

    public BrowseHandler(@NotNull Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    @NotNull
    public String getCommand() {
        return "browse";
    }

    @Override
    @Nullable
    public String handle(@NotNull String argument) {
        // An empty argument gets a tab-separated error reply and never reaches the dispatcher.
        if (argument.isEmpty()) {
            return "error\tpath expected";
        }
        dispatcher.dispatch("browse", argument);
        return "ok";
    }
}
