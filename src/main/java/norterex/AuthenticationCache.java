package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Authentications of remote hosts that succeeded while the application runs, so the same
 * credentials are not asked for again; cleared when the application's services are disposed.
 */
public final class AuthenticationCache {
    private final Connector connector;
    private final Map<String, Object> authentications = new HashMap<>();

    public AuthenticationCache(@NotNull Connector connector) {
        this.connector = connector;
    }

    @NotNull
    public Connector getConnector() {
        return connector;
    }

    public synchronized void clear() {
        authentications.clear();
    }
}
