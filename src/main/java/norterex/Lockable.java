package norterex;

/**
 * An object guarded by a read/write lock; the same as LockableConfig for the settings nodes.
 */
public interface Lockable extends LockableConfig {
}
