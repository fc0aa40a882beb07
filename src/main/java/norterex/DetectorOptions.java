package norterex;

/**
 * Options of a rename detector.
 */
public final class DetectorOptions {
    public static final DetectorOptions DEFAULT = new DetectorOptions();

    private DetectorOptions() {
    }
}
