package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * What a repository tree item stands for, e.g. a repository, a file or the working tree.
 */
public interface RepositoryTreeTarget {
    /**
     * Whether an operation runs on the item's repository at the moment.
     */
    boolean isBusy();

    /**
     * The file or directory the item stands for, if any.
     */
    @Nullable
    DataSource getModel();
}
