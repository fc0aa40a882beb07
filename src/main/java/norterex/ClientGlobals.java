package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * State shared by all clients of a repository context, e.g. the status cache they report to.
 */
public final class ClientGlobals {
    private final StatusCache statusCache;

    public ClientGlobals(@NotNull StatusCache statusCache) {
        this.statusCache = statusCache;
    }

    @NotNull
    public StatusCache getStatusCache() {
        return statusCache;
    }
}
