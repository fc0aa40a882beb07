package norterex;

/**
 * File system settings Git is run with.
 */
public final class FileSystemMode {
    /**
     * The system's file system, for paths without their own Git executable setting.
     */
    public static final FileFilters DEFAULT_PATH = FileFilters.DEFAULT;

    private FileSystemMode() {
    }
}
