package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Pushes and pulls one repository for a sync.
 */
public interface SyncTask {

    /**
     * @param environment the environment git runs in for the root
     * @param pushFirst push before pulling; otherwise pull, then push
     * @param pullAfter after pushing first, also pull
     */
    void sync(@NotNull RepositoryClientEnvironment environment, @NotNull FileNode root, @NotNull SyncTarget target, boolean pushFirst, boolean pullAfter,
              @NotNull ProgressMonitor monitor, @NotNull DialogParent owner) throws OperationFailedException;
}
