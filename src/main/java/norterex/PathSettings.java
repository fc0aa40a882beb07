package norterex;

/**
 * The settings of watching repository trees for changes: whether watching is switched on, whether
 * it is suspended for now, and the file system that watches the directories.
 */
public interface PathSettings extends WatchFileSystem {

    boolean isActive();

    boolean isSuspended();
}
