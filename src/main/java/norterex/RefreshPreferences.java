package norterex;

/**
 * The file monitor that repositories are watched with, and whether their changes refresh them
 * automatically.
 */
public interface RefreshPreferences extends WatchFileSystem {

    boolean isEnabled();

    /** Automatic refreshes are held back for now, e.g. while an operation runs. */
    boolean isSuspended();
}
