package norterex;

/**
 * Stores files that belong to the repositories, e.g. saved patches.
 */
public interface FileStore {
}
