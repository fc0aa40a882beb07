package norterex;

/**
 * Settings of the Mercurial executable.
 */
public interface RepoOptions {
    /**
     * Whether a Mercurial executable is configured and can be run.
     */
    boolean isAvailable();
}
