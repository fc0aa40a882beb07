package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What Mercurial commands run with: the connection settings and the Mercurial executable.
 */
public interface HgEnvironmentConfig extends ConnectionSettings {

    @NotNull
    HgExecutable getHgExecutable();

    /** Whether Mercurial can be used: the configured executable. */
    @NotNull
    default RepoOptions getOptions() {
        return getHgExecutable();
    }

    /**
     * Runs the Mercurial commands (e.g. clone, init) with the configured executable and the proxy
     * of these settings.
     */
    @NotNull
    GitExecutor getPreferences();

    /** The Mercurial executable that is configured. */
    interface HgExecutable extends RepoOptions {
        /** Whether it is installed and can be run. */
        boolean isAvailable();
    }
}
