/*
 * Keeps one repository path's commit graph, and the ref and bookmark data it is built from, as a
 * BranchCacheData snapshot. load builds the first snapshot and update builds and swaps in a new
 * one. updateState and raiseLimit change the current snapshot's selection and row limit in place,
 * and refresh rebuilds that snapshot's graph. Repository reads run outside the cache's monitor
 * while holding a lease, and only the final assignment is synchronized. Locks are taken cache
 * first, then snapshot.
 */
package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BranchCache implements NodeContext {
    private final CommitId headCommit;
    private final RepoPath repository;
    private final DataSource storage;
    private final ClientConfig locator;
    /**
     * Stays null until load or update publishes a snapshot; getState, getGraph and the limit
     * methods require it to be set.
     */
    private BranchCacheData data;

    @NotNull
    public static CommitId findHeadCommit(@NotNull LocalHgRepository repo) throws OperationFailedException {
        CommitId commit = repo.getHead();
        if (commit != null) {
            return commit;
        } else {
            commit = repo.getTip();
            if (commit != null) {
                return commit;
            } else {
                throw new OperationFailedException("No commit found.", "The repository seems to be empty.");
            }
        }
    }

    public BranchCache(RootedRepository context, RepoPath path, @Nullable CommitId commit) {
        this.repository = path;
        this.locator = new ClientConfig(context.getRoot());
        this.storage = new DataSourceImpl(context, path);
        this.headCommit = commit;
    }

    @Override
    @NotNull
    public synchronized CacheView getState() {
        Assertions.assertNotNull(this.data);
        return this.data;
    }

    @NotNull
    public synchronized CacheView getView() {
        return getState();
    }

    @NotNull
    public ClientConfig getLocator() {
        return this.locator;
    }

    public synchronized boolean isLoaded() {
        return this.data != null;
    }

    public synchronized CommitList getGraph() {
        return this.data.getCommitList();
    }

    public RepoPath getRepository() {
        return this.repository;
    }

    /**
     * The check and the publish are separate locked blocks around an unlocked build. Two callers
     * racing here can both build, and the later assignment wins.
     */
    public void load(RepoLease handle, ProgressDisplay options) throws OperationFailedException {
        synchronized (this) {
            if (this.data != null) {
                return;
            }
        }

        BranchCacheData production = this.buildData(handle, options);
        synchronized (this) {
            data = production;
        }
    }

    public void update(@NotNull NodeLookup lookup, @NotNull Collection commits, RepoAccess context4, @NotNull CommitMatchFilter matchFilter, @NotNull Processor processor, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        BranchCacheData productionData;
        try (RepoLease handle = context4.open(this.locator)) {
            productionData = this.buildData(handle, options);
        }

        long time;
        synchronized (this) {
            // The new snapshot starts from the published graph's maximum count instead of
            // buildData's default, so a published snapshot must already exist.
            time = data.graph.getMaxCount();

            // Dropping the matcher lifts the previous limit.
            if (data.matcher != null && matchFilter.getMatcher() == null) {
                time = Long.MAX_VALUE;
            }
        }

        // The selection is resolved against the fresh snapshot and its newly read ref state. The
        // requested commits are copied into a new set, so later changes to the caller's collection
        // stay out of the snapshot.
        RefSet refSet = lookup.lookup(productionData);
        productionData.refSet = refSet;
        productionData.commitIds = new HashSet(commits);
        productionData.matcher = matchFilter.getMatcher();
        productionData.limitTime = time;

        try (RepoLease handle = context4.open(this.getLocator())) {
            this.buildGraph(productionData, handle.getRepository(), processor, options, monitor);
        }

        synchronized (this) {
            data = productionData;
        }

    }

    /**
     * Replaces the selection in place and reports whether anything differs. The non-short-circuit
     * | evaluates every comparison, and the matcher is compared by reference. Example: if the refs
     * and commits are equal, the matcher object is the same and the count is 1000 with limit 1000,
     * the result is false and refreshWith schedules no refresh.
     */
    public synchronized boolean updateState(RefSet refSet, @NotNull Collection hierarchy, @NotNull CommitMatchFilter matchFilter, int limit) {
        synchronized (this.data) {
            boolean changed = !Objects.equals(this.data.refSet, refSet)
                | !Objects.equals(this.data.commitIds, hierarchy)
                | this.data.matcher != matchFilter.getMatcher()
                | this.data.count != limit;

            if (this.data.matcher != null && matchFilter.getMatcher() == null) {
                this.data.limitTime = Long.MAX_VALUE;
            }

            this.data.refSet = refSet;
            this.data.commitIds = new HashSet(hierarchy);
            this.data.matcher = matchFilter.getMatcher();
            this.data.count = limit;

            return changed;
        }
    }

    public synchronized int getLimit() {
        synchronized (this.data) {
            return this.data.count;
        }
    }

    /**
     * Never lowers the limit: with a count of 1500, raiseLimit(1000) keeps 1500 and
     * raiseLimit(2000) sets 2000. The new value is only read by the next graph build.
     */
    public synchronized void raiseLimit(int limit) {
        synchronized (this.data) {
            this.data.count = Math.max(this.data.count, limit);
        }

    }

    /**
     * The snapshot reference is taken under the cache lock, and the build writes into that object
     * even if update publishes another one meanwhile.
     */
    public void refresh(@NotNull RepoAccess context, @NotNull Processor processor, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        BranchCacheData data;
        synchronized (this) {
            data = Assertions.assertNotNull(this.data);
        }

        try (RepoLease handle = context.open(this.getLocator())) {
            this.buildGraph(data, handle.getRepository(), processor, options, monitor);
        }

    }

    public DataSource getStorage() {
        return this.storage;
    }

    private void buildGraph(BranchCacheData data, LocalHgRepository repo, @NotNull Processor processor, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        AndLimit limit;
        Set included;
        Set excluded;
        // Selection and limits are read under the snapshot's lock so that a concurrent updateState
        // cannot change them halfway through; the long build itself runs unlocked.
        synchronized (data) {
            // Nothing selected: show an empty graph.
            if (data.refSet == null) {
                data.graph = CommitList.create(this.locator);
                return;
            }

            limit = new AndLimit(new TopoIndexLimit(data.limitTime), new ConcatLimit(new CommitSetLimit(data.commitIds), new CountingLimit(data.count)));

            included = CollectionUtils.union(new Collection[]{data.refSet.getIncluded() , data.commitIds});
            excluded = data.refSet.getExcluded();
        }

        boolean includeHead = this.repository.isRoot() && excluded.contains(BookmarkRequest.HEAD);

        // The callback lets the processor install intermediate graphs into this snapshot while the
        // build runs.
        CommitList graph = GraphBuilder.build(this.locator, this.repository, this.headCommit, new RefSet(included, excluded), data.logSpec, data.matcher, limit, repo, includeHead, new CacheUpdateCallback(this, processor, data), options, monitor);

        synchronized (data) {
            // A cancelled build keeps the previous graph and limit. Otherwise limitTime becomes
            // the finished graph's maximum count, and the next build and update start from it.
            if (!monitor.isCancelled()) {
                data.graph = graph;
                data.limitTime = graph.getMaxCount();
            }
        }

    }

    private BranchCacheData buildData(RepoLease handle, ProgressDisplay options) throws OperationFailedException {
        LocalHgRepository repo = handle.getRepository();

        RepositoryRoot paths = RepositoryRoot.open(this.locator.getRoot(), repo);
        LogSpec logSpec = LogSpec.create(repo);

        BranchCacheData data = new BranchCacheData(paths, logSpec);
        data.filter = CommitFilter.create(repo);
        data.processed.clear();
        data.store.reset();

        data.generation = repo.getWorkingRevision();
        data.refState = repo.getDirState();
        options.setText(Messages.get("Updating branch cache"));

        for (BranchEntry branch : (List<BranchEntry>) data.refState.getBranches()) {
            BookmarkRequest ref = branch.getRevision();
            BranchRef branchRef = new BranchRef(ref);

            for (BranchHead head : (List<BranchHead>) branch.getHeads()) {
                // A branch with several heads gets one BranchHeadRef per head commit, and a
                // single-headed branch gets one BranchRef. A branch with no heads adds nothing.
                if (branch.getHeads().size() > 1) {
                    data.store.add(new BranchHeadRef(ref, head.getCommit()), head.getCommit());
                } else {
                    CommitId commit = head.getCommit();
                    data.store.add(branchRef, commit);
                }
            }
        }

        for (BookmarkState bookmark : (List<BookmarkState>) data.refState.getBookmarks()) {
            BookmarkRef bookmarkRef = new BookmarkRef(bookmark.getName());
            CommitId commit = bookmark.getCommit();
            if (commit == null) {
                continue;
            }

            data.store.add(bookmarkRef, commit);
        }

        // On an empty repository this throws, so no partly filled snapshot is returned.
        data.headCommit = findHeadCommit(repo);
        options.setText(Messages.get("Performing log"));

        data.refCollector.collect(data.headCommit, data.refState);

        // The root path starts at 1000 rows and other paths at Integer.MAX_VALUE. limitTime starts
        // at Integer.MAX_VALUE held as a long.
        data.count = this.repository.isRoot() ? 1000 : Integer.MAX_VALUE;
        data.limitTime = 2147483647L;

        return data;
    }

    @Override
    @NotNull
    public RootedRepository getRoot() {
        return this.getLocator();
    }
}
