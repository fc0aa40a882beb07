/*
 * Answers the "log" command by passing its argument to the dispatcher under the same name and
 * replying with a short status.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Server command "log": shows the log of the repository given as argument.
 */
public final class LogRequestHandler implements CommandServer.Handler {

    private final Dispatcher dispatcher;

    public LogRequestHandler(@NotNull Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    @NotNull
    public String getCommand() {
        return "log";
    }

    @Override
    @Nullable
    public String handle(@NotNull String argument) {
        // Only an empty argument is refused. The reply puts a tab between status and reason.
        if (argument.isEmpty()) {
            return "error\tpath expected";
        }
        // Non-empty text is passed on unchanged, even if blank.
        dispatcher.dispatch("log", argument);
        return "ok";
    }
}
