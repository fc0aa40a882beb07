package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What Mercurial commands run with: the connection settings and the Mercurial executable.
 */
public interface HgEnvironmentConfig extends ConnectionSettings {

    @NotNull
    HgExecutable getHgExecutable();

    /** The Mercurial executable that is configured. */
    interface HgExecutable {
        /** Whether it is installed and can be run. */
        boolean isAvailable();
    }
}
