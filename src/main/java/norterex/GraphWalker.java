package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.jgit.diff.DiffConfig;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.RenameDetector;
import org.eclipse.jgit.revwalk.FollowFilter;
import org.eclipse.jgit.revwalk.RenameCallback;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.AndTreeFilter;
import org.eclipse.jgit.treewalk.filter.PathFilterGroup;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Walks the history of one path from a set of root commits, newest first, and reports every commit
 * that changes the path as a step. Parents are rewritten to the next commits that change the path.
 */
final class GraphWalker {

    /**
     * One commit of the path history.
     */
    static final class Step {
        @NotNull
        private final CommitId commitId;
        @NotNull
        private final CommitId[] parents;
        @NotNull
        private final Set<CommitId> parentSet;
        @NotNull
        private final GitCommitInfo info;
        @NotNull
        private final List<ChangeLink> links;

        Step(@NotNull CommitId commitId, @NotNull CommitId[] parents, @NotNull Set<CommitId> parentSet,
             @NotNull GitCommitInfo info, @NotNull List<ChangeLink> links) {
            this.commitId = commitId;
            this.parents = parents;
            this.parentSet = parentSet;
            this.info = info;
            this.links = links;
        }

        @NotNull
        CommitId getCommitId() {
            return commitId;
        }

        /**
         * The rewritten parents: the next commits below this one that change the path.
         */
        @NotNull
        CommitId[] getParents() {
            return parents.clone();
        }

        /**
         * The root commits whose path history starts at this commit; empty for inner commits.
         */
        @NotNull
        Set<CommitId> getParentSet() {
            return parentSet;
        }

        @NotNull
        GitCommitInfo getInfo() {
            return info;
        }

        /**
         * The path as changed by this commit.
         */
        @NotNull
        List<ChangeLink> getLinks() {
            return links;
        }

        boolean isRoot() {
            return parents.length == 0;
        }
    }

    @NotNull
    private final Consumer<Runnable> locked;
    @NotNull
    private final NodeFilter filter;

    /**
     * @param locked runs the walk while the repository's object caches are locked
     */
    GraphWalker(@NotNull Consumer<Runnable> locked, @NotNull NodeFilter filter) {
        this.locked = locked;
        this.filter = filter;
    }

    /**
     * @param followRenames  whether the history goes on at the source of a rename
     * @param stopAtAdditions whether the walk ends at the commit that added the path
     * @param maxCount       the maximum number of steps, 0 for no limit
     * @return what the walk found about renames of the path
     */
    @NotNull
    LogRenameInfo walk(@NotNull Set<CommitId> roots, @NotNull RepoPath path, boolean followRenames, boolean stopAtAdditions,
                    int maxCount, boolean iterateRenamesUpwards, @Nullable TreeWalkContext mergeMode,
                    @NotNull GitRepository repository, @NotNull Consumer<Step> steps, @NotNull CancellableMonitor monitor)
        throws OperationFailedException {
        final LogRenameInfo[] result = {null};
        final IOException[] failure = new IOException[1];
        locked.accept(() -> {
            try {
                result[0] = walkLocked(roots, path, followRenames, stopAtAdditions, maxCount, repository, steps, monitor);
            } catch (IOException e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw new OperationFailedException(failure[0]);
        }
        return result[0];
    }

    @NotNull
    private LogRenameInfo walkLocked(@NotNull Set<CommitId> roots, @NotNull RepoPath path, boolean followRenames,
                                  boolean stopAtAdditions, int maxCount, @NotNull GitRepository repository,
                                  @NotNull Consumer<Step> steps, @NotNull CancellableMonitor monitor) throws IOException {
        final Map<CommitId, Set<CommitId>> rootsByStart = new HashMap<>();
        for (final CommitId root : roots) {
            final CommitId start = firstChange(root, path, followRenames, repository);
            if (start != null) {
                rootsByStart.computeIfAbsent(start, key -> new HashSet<>()).add(root);
            }
        }

        // The commits that start the path's history: those that added it, or the root commits.
        final List<CommitId> additions = new ArrayList<>();
        final boolean[] renamed = {false};
        RepoPath currentPath = path;
        // The commits that renamed the path, with its older name; the walk reports a rename before
        // the commit that made it is returned.
        final Map<RevCommit, RepoPath> renamedFrom = new HashMap<>();
        try (RevWalk walk = repository.newRevWalk()) {
            final TreeFilter filter = createFilter(path, followRenames, repository);
            if (filter instanceof FollowFilter) {
                ((FollowFilter) filter).setRenameCallback(new RenameCallback() {
                    @Override
                    public void renamed(DiffEntry entry) {
                        renamed[0] = true;
                    }

                    @Override
                    public void renamed(DiffEntry entry, RevCommit commit) {
                        renamed(entry);
                        renamedFrom.put(commit, RepoPath.fromRelative(entry.getOldPath()));
                    }
                });
            }
            walk.setTreeFilter(filter);
            for (final CommitId root : roots) {
                walk.markStart(walk.parseCommit(ShaUtils.toObjectId(root)));
            }

            int count = 0;
            for (final RevCommit commit : walk) {
                monitor.checkCancelled();
                if (maxCount > 0 && count >= maxCount) {
                    break;
                }
                count++;

                final CommitId id = ShaUtils.wrapObjectId(commit);
                final CommitId[] parents = new CommitId[commit.getParentCount()];
                for (int i = 0; i < parents.length; i++) {
                    parents[i] = ShaUtils.wrapObjectId(commit.getParent(i));
                }
                final Set<CommitId> started = rootsByStart.getOrDefault(id, Collections.emptySet());
                final List<ChangeLink> links = new ArrayList<>();
                links.add(new ChangeLink(currentPath, null, id, null));
                steps.accept(new Step(id, parents, started, repository.getCommitObject(id), links));
                // The commits below the rename have the path at its old name.
                currentPath = renamedFrom.getOrDefault(commit, currentPath);

                // A commit without rewritten parents added the path.
                if (parents.length == 0) {
                    additions.add(id);
                    if (stopAtAdditions) {
                        break;
                    }
                }
            }
        }

        // Without following renames, an addition that renamed another path names that path as a
        // candidate to follow.
        final Set<RepoPath> candidates = new java.util.LinkedHashSet<>();
        if (!followRenames && !path.isRoot()) {
            for (final CommitId addition : additions) {
                candidates.addAll(findRenameSources(addition, path, repository));
            }
        }
        return new LogRenameInfo(additions.size() > 1, renamed[0], candidates);
    }

    /**
     * The paths that the commit renamed to the path, compared with each of its parents.
     */
    @NotNull
    private static List<RepoPath> findRenameSources(@NotNull CommitId commitId, @NotNull RepoPath path,
                                                    @NotNull GitRepository repository) throws IOException {
        final List<RepoPath> sources = new ArrayList<>();
        try (RevWalk walk = repository.newRevWalk()) {
            final RevCommit commit = walk.parseCommit(ShaUtils.toObjectId(commitId));
            for (final RevCommit parent : commit.getParents()) {
                walk.parseHeaders(parent);
                try (TreeWalk treeWalk = new TreeWalk(repository.getRepository())) {
                    treeWalk.setRecursive(true);
                    treeWalk.addTree(parent.getTree());
                    treeWalk.addTree(commit.getTree());
                    final RenameDetector detector = new RenameDetector(repository.getRepository());
                    detector.addAll(DiffEntry.scan(treeWalk));
                    for (final DiffEntry entry : detector.compute()) {
                        if (entry.getChangeType() == DiffEntry.ChangeType.RENAME
                            && entry.getNewPath().equals(path.getNativePath())) {
                            sources.add(RepoPath.fromRelative(entry.getOldPath()));
                        }
                    }
                }
            }
        }
        return sources;
    }

    /**
     * The first commit from the root downwards that changes the path, or null if none does.
     */
    @Nullable
    private static CommitId firstChange(@NotNull CommitId root, @NotNull RepoPath path, boolean followRenames,
                                        @NotNull GitRepository repository) throws IOException {
        try (RevWalk walk = repository.newRevWalk()) {
            walk.setTreeFilter(createFilter(path, followRenames, repository));
            walk.markStart(walk.parseCommit(ShaUtils.toObjectId(root)));
            final RevCommit first = walk.next();
            return first != null ? ShaUtils.wrapObjectId(first) : null;
        }
    }

    @NotNull
    private static TreeFilter createFilter(@NotNull RepoPath path, boolean followRenames, @NotNull GitRepository repository) {
        if (path.isRoot()) {
            return TreeFilter.ALL;
        }
        if (followRenames) {
            return FollowFilter.create(path.getNativePath(), repository.getRepository().getConfig().get(DiffConfig.KEY));
        }
        return AndTreeFilter.create(PathFilterGroup.createFromStrings(path.getNativePath()), TreeFilter.ANY_DIFF);
    }
}
