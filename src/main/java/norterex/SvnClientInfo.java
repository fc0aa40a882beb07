/*
 * Holds one process-wide client version; volatile makes a set value visible to other threads, and
 * it reads "unknown" until set.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * How the application names itself to Subversion servers.
 */
public final class SvnClientInfo {

    private static volatile String version = "unknown";

    private SvnClientInfo() {
    }

    public static void setVersion(@NotNull String clientVersion) {
        version = clientVersion;
    }

    @NotNull
    public static String getVersion() {
        return version;
    }
}
