package norterex;

/**
 * Runs the checks of repositories that follow a scan, e.g. for loose objects.
 */
public interface ScanRunner extends GcContext {
}
