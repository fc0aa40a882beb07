/*
 * Location model for one repository of a log window: the working tree, starting empty, is replaced
 * through the listener, which stores the new tree and runs onChanged. Change notices are buffered
 * by applyChanges and drained by takePendingChanges, both under the object's lock, so a caller can
 * rescan just what changed with refresh. Building or rescanning a tree logs failures instead of
 * throwing.
 */
package norterex;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The model of one repository at a location of a log window: its working tree state, and the
 * changes taken over while the model was not shown.
 */
final class RepositoryLogModel implements LocationModel {
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.log.model");

    @NotNull
    private final WorkingTreeLocation repositoryInfo;
    @NotNull
    private final ClientConfig repository;
    @NotNull
    private final ModelKey key;
    @NotNull
    private final ModelListener listener;
    @NotNull
    private final LogFilter filter;
    /** Told on the thread that replaced the working tree. */
    @NotNull
    private final Runnable onChanged;
    private final Set<PathChange> pendingChanges = new LinkedHashSet<>();
    private boolean pendingCommits;
    /**
     * Volatile because the listener replaces it on whatever thread reports the change, while the
     * getters read it without the lock.
     */
    @NotNull
    private volatile WorkingTree workingTree;

    RepositoryLogModel(@NotNull WorkingTreeLocation repositoryInfo, @NotNull Runnable onChanged) {
        this.repositoryInfo = repositoryInfo;
        this.repository = repositoryInfo.getConfig();
        this.key = new ModelKey(repositoryInfo.getPath());
        // Always ALL_SCOPES; getFilter reports it, and createWorkingTree does not use the filter
        // it is passed.
        this.filter = ScopeFilter.ALL_SCOPES;
        this.onChanged = onChanged;
        this.workingTree = StatusWorkingTree.empty(repositoryInfo.getPath());
        this.listener = new ModelListener() {
            @Override
            public WorkingTree getModel() {
                return workingTree;
            }

            @Override
            public void onModelChanged(@Nullable WorkingTree lastModel, @NotNull WorkingTree model) {
                workingTree = model;
                RepositoryLogModel.this.onChanged.run();
            }
        };
    }

    @NotNull
    WorkingTreeLocation getRepositoryInfo() {
        return repositoryInfo;
    }

    @NotNull
    @Override
    public RootedRepository getRepository() {
        return repository;
    }

    @NotNull
    @Override
    public ModelKey getKey() {
        return key;
    }

    @NotNull
    @Override
    public ModelListener getListener() {
        return listener;
    }

    @NotNull
    @Override
    public LogFilter getFilter() {
        return filter;
    }

    @NotNull
    @Override
    public WorkingTree getWorkingTree() {
        return workingTree;
    }

    @NotNull
    @Override
    public WorkingTree createWorkingTree(@Nullable CommitId first, @Nullable CommitId second, @NotNull Collection scopes,
                                         @NotNull LogFilter filter, @NotNull ProgressMonitor monitor) {
        // On failure the caller gets an empty tree rooted at the repository path rather than an
        // exception.
        try {
            return StatusWorkingTree.compare(repositoryInfo.getPath(), first, second, scopes, monitor);
        } catch (OperationFailedException e) {
            LOG.warn("Building the working tree of " + repositoryInfo + " failed: " + e.getMessage());
            return StatusWorkingTree.empty(repositoryInfo.getPath());
        }
    }

    @Override
    public synchronized void applyChanges(boolean commitsChanged, @NotNull Set changes) {
        // OR-ed, so a single report with commits changed stays in effect until the next take,
        // whatever later reports say.
        pendingCommits |= commitsChanged;
        pendingChanges.addAll(changes);
    }

    /** Whether changes were taken over since the last {@link #takePendingChanges()}. */
    synchronized boolean hasPendingChanges() {
        return pendingCommits || !pendingChanges.isEmpty();
    }

    /**
     * The paths changed while the model was not shown; a change of the commits gives the whole
     * tree. They are cleared.
     */
    @NotNull
    synchronized Set<PathChange> takePendingChanges() {
        // A commit change replaces all buffered paths with the single ROOT change; e.g. paths {a,
        // b} plus a commit change yield {ROOT}.
        final Set<PathChange> changes = pendingCommits
                ? new LinkedHashSet<>(java.util.Collections.singleton(PathChange.ROOT))
                : new LinkedHashSet<>(pendingChanges);
        // Clearing both under the same lock means a change applied concurrently lands either in
        // this result or in the next one, and is not lost.
        pendingChanges.clear();
        pendingCommits = false;
        return changes;
    }

    @Override
    public void refresh(@NotNull Set paths, @NotNull WorkingTree workingTree, @NotNull ProgressMonitor monitor) {
        // The parameter shadows the field: the passed tree is the rescan base, and a tree of
        // another kind is rescanned from an empty one.
        final StatusWorkingTree current = workingTree instanceof StatusWorkingTree
                ? (StatusWorkingTree) workingTree
                : StatusWorkingTree.empty(repositoryInfo.getPath());
        try {
            listener.onModelChanged(workingTree, current.rescan(paths, monitor));
        } catch (OperationFailedException e) {
            // A failed rescan keeps the previous tree, since the listener is not called.
            LOG.warn("Refreshing " + repositoryInfo + " failed: " + e.getMessage());
        }
    }

    @Override
    public String toString() {
        return repositoryInfo.toString();
    }
}
