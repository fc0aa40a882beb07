package norterex;

/**
 * Combines the model item, busy holder and repository entry contracts in one type.
 */
public interface RepositoryFileItem extends ModelItem, BusyModelHolder, RepositoryEntry {

    /** The entry is named after the repository's root directory. */
    @Override
    default String getName() {
        return ModelItem.super.getName();
    }
}
