package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.diff.DiffConfig;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.errors.IncorrectObjectTypeException;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.revwalk.FollowFilter;
import org.eclipse.jgit.revwalk.RenameCallback;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevSort;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.AndTreeFilter;
import org.eclipse.jgit.treewalk.filter.PathFilterGroup;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the graph of a Git log: walks the commits reachable from the roots of the log, newest
 * first and parents after their children (for the log of a file or directory only the commits that
 * changed it, their parents rewritten to the nearest such commits; the log of a file follows its
 * renames), makes a node of each and assembles the graph from them.
 */
final class LogGraphWalk {

    /** The pattern of the root refs of a log loaded from all refs. */
    private static final RefPattern ALL_REFS = RefPattern.create(Pattern.compile(".*"), null);

    private LogGraphWalk() {
    }

    /**
     * @param roots       the commits the log starts at
     * @param includeRefs whether the log is loaded from the refs (all refs are its root refs)
     * @param followRenames whether the log of the path goes on at the path it was renamed from
     * @param limit       ends the walk early, null for none
     * @return the graph; its completeness flag tells whether the walk reached its end
     */
    @NotNull
    static FileRevision build(@NotNull RootedRepository repository, @NotNull LocalGitRepository repo, @NotNull RepoPath path,
                              @NotNull Collection<CommitId> roots, boolean includeRefs, @NotNull RefDatabase refs,
                              @Nullable CommitId head, @Nullable LimitCondition limit, @Nullable Project project,
                              boolean followRenames, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        final GitRepository gitRepo = repo.getGitRepo();
        final List<RevCommit> walked = new ArrayList<>();
        // The commits of a file log in which the file is not there (any more), e.g. deleted.
        final Set<RevCommit> absent = new HashSet<>();
        // The commits that renamed the file, with the path it had before.
        final Map<RevCommit, RepoPath> renames = new HashMap<>();
        final Map<RevCommit, RepoPath> paths = new HashMap<>();
        boolean complete = true;
        try (RevWalk walk = new RevWalk(gitRepo.getRepository())) {
            walk.sort(RevSort.TOPO);
            walk.sort(RevSort.COMMIT_TIME_DESC, true);
            if (!path.isRoot() && followRenames) {
                final FollowFilter follow = FollowFilter.create(path.getNativePath(), gitRepo.getRepository().getConfig().get(DiffConfig.KEY));
                follow.setRenameCallback(new RenameCallback() {
                    @Override
                    public void renamed(DiffEntry entry) {
                    }

                    @Override
                    public void renamed(DiffEntry entry, RevCommit commit) {
                        renames.put(commit, RepoPath.fromRelative(entry.getOldPath()));
                    }
                });
                walk.setTreeFilter(follow);
            }
            else if (!path.isRoot()) {
                walk.setTreeFilter(AndTreeFilter.create(PathFilterGroup.createFromStrings(path.getNativePath()), TreeFilter.ANY_DIFF));
            }
            for (CommitId root : roots) {
                try {
                    walk.markStart(walk.parseCommit(ShaUtils.toObjectId(root)));
                }
                catch (MissingObjectException | IncorrectObjectTypeException e) {
                    // A root that is no commit (any more), e.g. a ref to a tree, adds nothing.
                }
            }
            RepoPath current = path;
            for (RevCommit commit : walk) {
                if (monitor.isCancelled()) {
                    complete = false;
                    break;
                }
                if (limit != null && limit.isLimitReached(ShaUtils.wrapObjectId(commit.getId()), commit.getCommitTime())) {
                    complete = false;
                    break;
                }
                walked.add(commit);
                paths.put(commit, current);
                if (!path.isRoot() && TreeWalk.forPath(gitRepo.getRepository(), current.getNativePath(), commit.getTree()) == null) {
                    absent.add(commit);
                }
                // The commits below the rename have the file at its old path.
                current = renames.getOrDefault(commit, current);
            }
        }
        catch (IOException e) {
            throw new OperationFailedException("Could not read the log of '" + path.getUnrootedPath() + "'.", e);
        }

        // The branches' upstreams and the commits ahead and behind them, as the commit net counts them.
        final Map<GitRef, RefTrackingInfo> tracking = new HashMap<>();
        final Map<CommitId, BranchStatus> subtrees = path.isRoot() ? subtreeStatuses(repo, walked, refs.getSortedRefNames(), tracking) : Collections.emptyMap();
        final StandardCommitFactory factory = new StandardCommitFactory();
        final Set<CommitId> refCommits = refs.getCommitIds();
        final Map<CommitId, NodeBuilder> nodesById = new HashMap<>();
        for (RevCommit commit : walked) {
            final CommitId id = ShaUtils.wrapObjectId(commit.getId());
            nodesById.put(id, factory.createCommit(id, true, CommitType.unknown, null, refCommits.contains(id), Objects.equals(id, head)));
        }
        final List<LogCommit> nodes = new ArrayList<>();
        for (RevCommit commit : walked) {
            final CommitId id = ShaUtils.wrapObjectId(commit.getId());
            final List<CommitId> parentIds = new ArrayList<>();
            for (RevCommit parent : commit.getParents()) {
                parentIds.add(ShaUtils.wrapObjectId(parent.getId()));
            }
            final GitCommitInfo info = GitCommitInfo.create(id, ShaUtils.wrapObjectId(commit.getTree().getId()), commit.getAuthorIdent(),
                    commit.getCommitterIdent(), commit.getCommitTime(), commit.getFullMessage(), null, null, parentIds);
            final NodeBuilder node = nodesById.get(id);
            // Each row has the file's path in its commit, and the path before where the commit renamed it.
            final CommitPathChange[] pathChanges = {new CommitPathChange(paths.get(commit), !absent.contains(commit), renames.get(commit))};
            node.init(new ObjectIdRef(info), pathChanges, parentIds.isEmpty(), null, null, subtrees.getOrDefault(id, BranchStatus.NONE), false);
            node.complete();
            // Parents the walk did not reach (beyond the limit) are left out of the graph.
            for (CommitId parentId : parentIds) {
                final NodeBuilder parent = nodesById.get(parentId);
                if (parent != null) {
                    node.addParent(parent);
                }
            }
            nodes.add(node);
        }

        // The rows carry the refs that point at their commits, HEAD's branch marked as active.
        final GitRef headRef = refs.getHeadRef();
        final Map<CommitId, List<CommitRowRef>> refsById = new HashMap<>();
        for (GitRef ref : refs.getSortedRefNames()) {
            final CommitId target = refs.getCommit(ref);
            final RefTrackingInfo info = tracking.get(ref);
            if (target != null && nodesById.containsKey(target)) {
                refsById.computeIfAbsent(target, id -> new ArrayList<>()).add(new CommitRowRef(ref, target, ref.equals(headRef),
                        GitRef.isMetaRef(ref), true, (SignatureType) null, info != null ? info.getUpstream() : null,
                        info != null ? info.getAhead() : null, info != null ? info.getBehind() : null));
            }
        }
        for (Map.Entry<CommitId, List<CommitRowRef>> entry : refsById.entrySet()) {
            nodesById.get(entry.getKey()).setRefs(entry.getValue());
        }
        // The rows of stashes carry them, for the stash commands of the log.
        try {
            for (StashData stash : BranchSnapshots.stashesOf(gitRepo.getRepository())) {
                final NodeBuilder node = nodesById.get(stash.getCommitId());
                if (node != null) {
                    node.setStash(stash);
                }
            }
        }
        catch (GitAPIException | IOException e) {
            throw new OperationFailedException("Could not read the stashes.", e);
        }

        final LazyLogResult result = new LazyLogResult(new FilterContext(head, RebaseSteps.NONE, factory), RowOptions.NONE,
                new LogStats() {
                }, false, new long[1]);
        return LogGraphBuilder.assemble(repository, nodes, includeRefs ? Collections.singleton(ALL_REFS) : Collections.emptySet(),
                includeRefs, null, null, complete, Collections.emptySet(), new RefGraphSource(refs), refCommits, false, result,
                new LogProgress() {
                }, project, TagGroupConfig.load(gitRepo), BranchStatus.NONE, null, factory, monitor);
    }

    /**
     * The subtrees each walked commit belongs to, as the commit net of the repository tracks them
     * from the subtree merges' messages; the tracking of the refs goes into the map.
     */
    @NotNull
    private static Map<CommitId, BranchStatus> subtreeStatuses(@NotNull LocalGitRepository repo, @NotNull List<RevCommit> walked,
                                                               @NotNull Collection<GitRef> refNames, @NotNull Map<GitRef, RefTrackingInfo> tracking) {
        final GitRepository gitRepo = repo.getGitRepo();
        final CommitNet net = new CommitNet();
        final RefUpdater loader = net.newSnapshot(NodeCacheManager.getInstance().getNodeCache(repo.getGitDir()),
                ShallowCommitFilter.fromRepository(gitRepo));
        final Map<CommitId, BranchStatus> statuses = new HashMap<>();
        synchronized (net) {
            net.update(RepositoryFacade.fromRepository(repo, null, true), Collections.emptySet(), loader, () -> gitRepo, UpdateListener.DEFAULT);
            net.execute(graph -> {
                for (RevCommit commit : walked) {
                    final CommitId id = ShaUtils.wrapObjectId(commit.getId());
                    statuses.put(id, graph.statusOf(id));
                }
                for (GitRef ref : refNames) {
                    final RefTrackingInfo info = graph.infoOf(ref);
                    if (info != null) {
                        tracking.put(ref, info);
                    }
                }
                return null;
            });
        }
        return statuses;
    }
}
