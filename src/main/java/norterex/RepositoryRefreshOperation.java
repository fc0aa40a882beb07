package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Refreshes the given paths of a repository's model. While a Git command holds the index lock,
 * the gate decides whether the refresh runs.
 */
public final class RepositoryRefreshOperation extends QueuedRefreshTask {
    private final RepoModel repository;
    private final ClientEnvironmentFactory environmentFactory;
    @Nullable
    private final RefreshFinishedCallback callback;
    private final RefreshGate gate;
    private final TaskRunner taskRunner;
    private final ScanSettings scanSettings;
    @Nullable
    private final DialogParent ignoreFilter;
    private volatile boolean cancelled;

    public RepositoryRefreshOperation(@NotNull RepoModel repository, @NotNull Collection paths, boolean forced,
                                      @NotNull ClientEnvironmentFactory environmentFactory, @Nullable RefreshFinishedCallback callback,
                                      @NotNull RefreshGate gate, @NotNull TaskRunner taskRunner, @NotNull ScanSettings scanSettings,
                                      @Nullable DialogParent ignoreFilter) {
        super(repository, paths, forced);
        this.repository = repository;
        this.environmentFactory = environmentFactory;
        this.callback = callback;
        this.gate = gate;
        this.taskRunner = taskRunner;
        this.scanSettings = scanSettings;
        this.ignoreFilter = ignoreFilter;
    }

    /** Runs the refresh at once, in the calling thread. */
    public void run(@NotNull ExecutionContext context) {
        execute(() -> {
        });
    }

    @Override
    public void execute(@NotNull Runnable beforeStart) {
        if (cancelled) {
            return;
        }
        final Path root = repository.getPath();
        if (isInUse(root) && !gate.isRefreshAllowed(root)) {
            return;
        }
        beforeStart.run();
        // no paths before the first refresh built the tree: nothing to scan, and no tree to count
        if (!getPaths().isEmpty() || repository.getTree().findNode(RepoPath.ROOT) != null) {
            repository.refreshLocal(getPaths(), scanSettings, () -> cancelled, environmentFactory);
        }
        if (callback != null && !cancelled) {
            callback.run();
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    /** Joins a following refresh of the same repository with the same settings into one. */
    @Override
    public QueuedRefreshTask mergeWith(QueuedRefreshTask nextTask) {
        // The runner merges the first queued task with itself too, which takes it off the queue.
        if (nextTask == this) {
            return this;
        }
        if (!(nextTask instanceof RepositoryRefreshOperation)) {
            return null;
        }
        final RepositoryRefreshOperation next = (RepositoryRefreshOperation) nextTask;
        if (next.repository != repository || next.gate != gate || next.callback != null || callback != null
            || !Objects.equals(next.ignoreFilter, ignoreFilter) || next.isPriority() != isPriority()
            || !Objects.equals(next.scanSettings, scanSettings)) {
            return null;
        }
        final Collection paths = new ArrayList(getPaths());
        paths.addAll(next.getPaths());
        return new RepositoryRefreshOperation(repository, paths, isPriority(), environmentFactory, null, gate, taskRunner, scanSettings, ignoreFilter);
    }

    /** A running Git command holds the index lock. */
    private static boolean isInUse(@NotNull Path root) {
        final Path adminDir = LocalGitRepository.findAdminDir(root);
        return adminDir != null && Files.exists(adminDir.resolve("index.lock"));
    }

    @Override
    public String toString() {
        return "Refresh " + repository.getPath() + " " + getPaths();
    }
}
