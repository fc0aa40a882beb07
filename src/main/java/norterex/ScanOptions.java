package norterex;

/**
 * Options of a working tree scan.
 */
public final class ScanOptions {
    /** Scans with the repository's own settings. */
    public static final ScanOptions DEFAULT = new ScanOptions();

    private ScanOptions() {
    }
}
