package norterex;

/**
 * Default locations in the file system.
 */
public final class DefaultPaths {

    /**
     * Where new repositories go when nothing else was chosen: the user's home directory.
     */
    public static final String defaultDirectory = System.getProperty("user.home");

    private DefaultPaths() {
    }
}
