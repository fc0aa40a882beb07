package norterex;

/**
 * How and when repositories are refreshed: the background checks and how their working trees are
 * scanned.
 */
public interface RefreshSettings extends PatternOptions, ScanSettings {
}
