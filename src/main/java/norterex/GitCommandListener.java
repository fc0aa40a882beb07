package norterex;

/**
 * How commands of a command-line run are set up.
 */
public final class GitCommandListener {
    /** Every command runs as a plain local process. */
    public static final EnvironmentFactory INSTANCE = OutputHandling.DEFAULT;

    private GitCommandListener() {
    }
}
