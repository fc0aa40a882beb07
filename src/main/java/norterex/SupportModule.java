package norterex;

/**
 * The settings the working tree scan of a repository tab follows.
 */
public interface SupportModule extends ScanSettings {
}
