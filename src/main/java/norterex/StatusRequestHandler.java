package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Server command "status": shows the working tree status of the repository given as argument.
 */
public final class StatusRequestHandler implements CommandServer.Handler {

    private final Dispatcher dispatcher;

    public StatusRequestHandler(@NotNull Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    @NotNull
    public String getCommand() {
        return "status";
    }

    @Override
    @Nullable
    public String handle(@NotNull String argument) {
        if (argument.isEmpty()) {
            return "error\tpath expected";
        }
        dispatcher.dispatch("status", argument);
        return "ok";
    }
}
