package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Server command "ping": tells another process that this instance is alive.
 */
public final class PingHandler implements CommandServer.Handler {

    @Override
    @NotNull
    public String getCommand() {
        return "ping";
    }

    @Override
    @NotNull
    public String handle(@NotNull String argument) {
        return "pong";
    }
}
