/*
 * Repository task that locks or unlocks one path through LFS, depending on the owning toggle's
 * tracked flag. It then reports the repository as changed and refreshes the lock state for the
 * node.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ToggleTrackedAction extends RepositoryTask {

    final RepoPath path;

    final FileNode node;
    final LfsLockToggle outer;

    ToggleTrackedAction(final LfsLockToggle owner, final RootedRepository repoHandle, final RepoPath path, final FileNode node) {
        super(repoHandle);
        outer = owner;
        this.path = path;
        this.node = node;
    }

    @Override
    protected Result execute(@NotNull final DataSource source, @NotNull final RepositoryClientEnvironment env,
                             @NotNull final Output userInput, @NotNull final OperationChangeListener callback,
                             @NotNull final ProgressDisplay setting, @NotNull final ProgressMonitor monitor)
            throws OperationFailedException {
        final LfsCommands client = env.newLfsCommands();
        final CommandListener mode = userInput.getMode();
        // The flag is read when the task runs, not when it is created.
        if (outer.tracked) {
            client.unlock(path, mode);
        }
        else {
            client.lock(path, mode);
        }
        callback.notifyChanged(new DataSourceImpl(source.getRepository(), RepoPath.ROOT),
                               ChangeKind.ALL, false);
        // Lock info is refreshed after the change notification, using the same environment and
        // mode as the lock call.
        LfsLockRefresher.refresh(null, node, callback, env, mode);
        return null;
    }
}
