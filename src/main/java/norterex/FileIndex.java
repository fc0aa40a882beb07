package norterex;

/**
 * Finds the files changed by commits for the log views.
 */
public interface FileIndex {
}
