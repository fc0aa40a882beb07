/*
 * Decides whether the current log-window selection can open a file or history view, and opens it.
 * canHandleItem and handleItem walk the same cases in the same order: an open repository, then a
 * repository item from the ref or tree selection, then a single selected file location. For a
 * location, resolveRefAndCommit picks a path and commit. A gitlink location goes to
 * SubmoduleOpenAction as a background job, and any other location goes to openRef. Every view is
 * opened through the LogOpener with the command runner and repository settings given to the
 * constructor.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CheckoutTargetHandler extends SelectionActionHandler {
    /**
     * These are the change kinds accepted when the selection's filters have no target path; a
     * filter of any other kind is refused.
     */
    public static final Set handledKinds = IndexStatus.setOf(IndexStatus.MODIFIED, IndexStatus.ADDED, IndexStatus.REMOVED, IndexStatus.RENAMED);
    final commandRunner commandRunner;
    final RepoSettings callback;
    final LogOpener actionRunner;
    @Nullable
    private final TreeViewer busyState;
    final ClientEnvironmentFactory environmentFactory;

    /**
     * Picks the path and ref from the primary location only when it is primary and has a path;
     * otherwise both come from the fallback. The ref is null unless the source is a CommitLogSource.
     */
    @NotNull
    public static PushDecision resolveRefAndCommit(@NotNull DiffLocation diffLocation) {
        RepoPath path = diffLocation.getPath();
        LogSource fallbackSource;
        RepoPath fallbackPath;
        if ((diffLocation.getLocationKind() != LocationKind.PRIMARY) || path == null) {
            fallbackSource = diffLocation.getFallbackSource();
            fallbackPath = diffLocation.getFallbackPath();
        } else {
            fallbackSource = diffLocation.getSource();
            fallbackPath = path;
        }
        return new PushDecision(fallbackPath, fallbackSource instanceof CommitLogSource ? ((CommitLogSource) fallbackSource).getRef() : null);
    }

    public CheckoutTargetHandler(@NotNull LogWindowSelectionModel commit2, @NotNull LogOpener actionRunner, @Nullable TreeViewer busyState, @NotNull ClientEnvironmentFactory environmentFactory, @NotNull commandRunner commandRunner, @NotNull RepoSettings callback) {
        super(commit2);
        this.actionRunner = actionRunner;
        this.busyState = busyState;
        this.environmentFactory = environmentFactory;
        this.commandRunner = commandRunner;
        this.callback = callback;
        init();
    }

    protected boolean canHandleItem(@NotNull LogWindowSelectionModel commit2) {
        BaseRepositoryModel findRepoItem = findRepoItem(commit2);
        if (commit2.getTargetObject() instanceof OpenRepository) {
            return true;
        }
        // A LogItem is accepted only when its type is in HISTORY_TYPES. Any other non-null
        // repository item is refused just below, so the location checks run only when no
        // repository item was found.
        if (findRepoItem instanceof LogItem) {
            return LogSelectionTarget.HISTORY_TYPES.contains(((LogItem) findRepoItem).getType());
        }
        if (findRepoItem instanceof CommitItem) {
            return true;
        }
        if (findRepoItem != null) {
            return false;
        }
        DiffLocation diffLocation = getOnlyLocation(commit2);
        if (diffLocation == null) {
            return false;
        }
        EmptyNodeList refInfo = commit2.getSelectedChanges();
        // With filters present, a non-empty target path is enough. Otherwise the filter kind
        // decides: for example MODIFIED passes, but a kind outside handledKinds does not.
        if (refInfo.hasFilters()) {
            ScanFilters filters = refInfo.getFilters();
            if (filters == null) {
                return false;
            }
            TargetPath target = filters.getTarget();
            if (target == null || target.isEmpty()) {
                return handledKinds.contains(filters.getKind());
            }
            return true;
        }
        // Without filters, the location is usable only if it yields a commit ref.
        return resolveRefAndCommit(diffLocation).second != null;
    }

    /**
     * Relies on canHandleItem having passed. The Check.require calls below expect exactly one
     * location, and, when no commit is resolved, they expect filters to be present; canHandleItem
     * guarantees both for the cases that reach them.
     */
    protected void handleItem(@NotNull LogWindowSelectionModel commit2) {
        RepositoryTreeTarget context = commit2.getTargetObject();
        if (context instanceof OpenRepository) {
            this.actionRunner.openFileView(new DataSourceImpl(((OpenRepository) context).getRootNode(), RepoPath.ROOT), CommitHolder.EMPTY, this.commandRunner::run, this.callback);
            return;
        }
        BaseRepositoryModel findRepoItem = findRepoItem(commit2);
        if (findRepoItem != null) {
            CommitId commitId = null;
            if (findRepoItem instanceof CommitItem) {
                commitId = ((CommitItem) findRepoItem).getCommitId();
            }
            // A CommitItem opens at its commit; any other repository item opens with
            // CommitHolder.EMPTY.
            this.actionRunner.openFileView(new DataSourceImpl(findRepoItem.getRepositoryPath(), findRepoItem.getRootRef()), commitId != null ? new CommitHolder(new CommitIdView(commitId), null, null) : CommitHolder.EMPTY, this.commandRunner::run, this.callback);
            return;
        }
        DiffLocation diffLocation = Check.require(getOnlyLocation(commit2));
        EmptyNodeList refInfo = commit2.getSelectedChanges();
        PushDecision resolveRefAndCommit = resolveRefAndCommit(diffLocation);
        RepoPath repoPath = (RepoPath) resolveRefAndCommit.first;
        CommitId commitId2 = (CommitId) resolveRefAndCommit.second;
        // Gitlink entries go to a background job that looks up the submodule commit, even when
        // commitId2 is null; every other kind opens directly.
        if (diffLocation.getObjectKind() != ShaObjectId.GITLINK) {
            if (commitId2 == null) {
                ScanFilters filters = Check.require(refInfo.getFilters());
                TargetPath target = filters.getTarget();
                RepoPath repoPath2 = null;
                // A non-empty filter target path wins over the path of the filter's repository
                // ref, and the view opens without a commit.
                if (target != null && !target.isEmpty()) {
                    repoPath2 = target.getPath();
                }
                DataSource repoRef = filters.getRepoRef();
                openRef(commit2, repoPath2 != null ? repoPath2 : repoRef.getPath(), null);
                return;
            }
            openRef(commit2, repoPath, commitId2);
            return;
        }
        this.commandRunner.run(new SubmoduleOpenAction(this, commit2, commitId2, repoPath));
    }

    /**
     * Refreshes the tree viewer, if one was given, before opening the view. A null commit yields a
     * holder with no commit view. SubmoduleOpenAction and SubmoduleOpenChoice also call this.
     */
    final void openRef(@NotNull LogWindowSelectionModel commit2, @NotNull RepoPath repoPath, @Nullable CommitId commitId) {
        if (this.busyState != null) {
            this.busyState.refreshView();
        }
        this.actionRunner.openFileView(new DataSourceImpl(commit2.getRootNode(false), repoPath), new CommitHolder(commitId != null ? new CommitIdView(commitId) : null, null, null), this.commandRunner::run, this.callback);
    }

    @Nullable
    private static DiffLocation getOnlyLocation(@NotNull LogWindowSelectionModel commit2) {
        // The one file row selected, or the one commit selected in the graph (at the log's path).
        List locations = commit2.getFileNodes();
        // Zero or several file nodes give null, which canHandleItem treats as not handleable.
        return locations.size() == 1 ? (DiffLocation) locations.get(0) : null;
    }

    @Nullable
    private static BaseRepositoryModel findRepoItem(@NotNull LogWindowSelectionModel commit2) {
        // The ref selection wins when its item is a repository model of primary or secondary type
        // whose path is not the root. Otherwise the tree selection's repository item is used,
        // unless its root ref is the root. A null result sends callers on to the single-location
        // cases.
        LogItem item = commit2.getRefSelection().getItem();
        if ((item instanceof BaseRepositoryModel) && !item.getRepoPath().isRoot() && (item.getType() == ItemType.PRIMARY || item.getType() == ItemType.SECONDARY)) {
            return (BaseRepositoryModel) item;
        }
        BaseRepositoryModel repositoryItem = commit2.getTreeSelection().getRepositoryItem();
        if (repositoryItem == null || repositoryItem.getRootRef().isRoot()) {
            return null;
        }
        return repositoryItem;
    }

    /**
     * Both overrides cast without checking, so the base class must pass LogWindowSelectionModel
     * instances.
     */
    @Override // norterex.SelectionActionHandler
    protected boolean canHandle(@NotNull GenericNode dz) {
        return canHandleItem((LogWindowSelectionModel) dz);
    }

    @Override // norterex.SelectionActionHandler
    protected void handleAny(@NotNull Object obj) {
        handleItem((LogWindowSelectionModel) obj);
    }
}
