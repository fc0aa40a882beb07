package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A JIRA bug tracker reached through its connection, which holds the credentials and trusted
 * certificates.
 */
public class JiraBugtracker {
    final BugtrackerConnection connection;

    public JiraBugtracker(@NotNull BugtrackerConnection connection) {
        this.connection = connection;
    }

    @NotNull
    public BugtrackerConnection getConnection() {
        return connection;
    }
}
