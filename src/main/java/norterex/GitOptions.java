package norterex;

/**
 * Options for the Git commands the application runs.
 */
public interface GitOptions {
    /** The push command on a Git command line. */
    String PUSH_COMMAND = "push";

    /** Makes a push check that the commits of changed submodules have been pushed. */
    String RECURSE_SUBMODULES = "--recurse-submodules=check";
}
