package norterex;

/**
 * Git versions the application depends on.
 */
public final class GitVersions {

    /**
     * Git executables older than this are not supported.
     */
    public static final String MINIMUM_VERSION = "2.25.0";

    private GitVersions() {
    }
}
