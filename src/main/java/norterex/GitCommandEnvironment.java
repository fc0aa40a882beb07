package norterex;

/**
 * The context of Git executables created outside of any window, e.g. for command-line options.
 */
public final class GitCommandEnvironment implements Repository4 {
    public static final GitCommandEnvironment INSTANCE = new GitCommandEnvironment();

    private GitCommandEnvironment() {
    }
}
