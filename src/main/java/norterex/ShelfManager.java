package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The shelves of a Mercurial repository.
 */
public interface ShelfManager {

    /**
     * Deletes the shelf of the given name.
     */
    void drop(@NotNull String name) throws OperationFailedException;

    /**
     * Aborts an unshelve that stopped on conflicts and restores the working copy as it was before.
     */
    void markRevision(@NotNull CommandListener listener) throws OperationFailedException;
}
