package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Schedules the follow-up work of a repository root whenever its tree has been refreshed.
 */
final class ParentRepoImpl implements ParentRepo {

    @NotNull
    private final RepositoryMonitor monitor;

    ParentRepoImpl(@NotNull RepositoryMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void schedule(@NotNull FileNode root, @NotNull EntryCounts counts) {
        monitor.scheduleRootTasks(root, RepoPath.ROOT);
    }
}
