package norterex;

/**
 * Runs the remote commands of the application's repositories, e.g. the push and pull of a sync.
 */
public interface CommandCache extends SyncTask {
}
