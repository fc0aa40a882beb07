package norterex;

/**
 * Combines the model item, busy holder and repository entry contracts in one type.
 */
public interface RepositoryFileItem extends ModelItem, BusyModelHolder, RepositoryEntry {
}
