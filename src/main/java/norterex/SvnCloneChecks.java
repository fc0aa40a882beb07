package norterex;

/**
 * Whether a Subversion clone checks the files it generates (such as .gitignore from svn:ignore)
 * against the repository's own files.
 */
public final class SvnCloneChecks {

    private static volatile boolean enabled;

    private SvnCloneChecks() {
    }

    public static void enable() {
        enabled = true;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
