/*
 * Diffs a target commit's tree against zero or more parent commits' trees in one recursive tree
 * walk and reports each path's change to a listener. With no parents, every file is reported as
 * added. Otherwise, each walk step records at most one entry per parent, and optional rename
 * detection then runs per parent over blob entries. Entries are then emitted parent by parent,
 * with rename results folded into the change kind and old id.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeDiffWalker
{
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.log.treewalker");

    private final RepositoryHolder repository;
    private final boolean detectRenames;
    private final boolean reportUnchangedFiles;
    private final TreeRenameDetector renameDetector;

    public TreeDiffWalker(RepositoryHolder repository, boolean detectRenames,
                          boolean reportUnchangedFiles)
    {
        this.repository = repository;
        this.detectRenames = detectRenames;
        this.reportUnchangedFiles = reportUnchangedFiles;
        // The detector is built from getRepository, so constructing the walker opens the
        // repository.
        this.renameDetector = TreeRenameDetector.create(repository.getRepository());
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean walk(@NotNull List trees, @NotNull CommitId target, @NotNull TreeChangeListener listener) throws OperationFailedException
    {
        LOG.debug("Walking " + trees + " to " + target + " (reportUnchangedFiles=" + this.reportUnchangedFiles + ")");

        // Every parent and the target are checked before the walk is built, so no listener call
        // happens for a rejected input.
        for (Object o : trees) {
            CommitId tree = (CommitId)o;
            if (!validateTree(tree, this.repository)) {
                LOG.warn("Invalid tree '" + tree + "' encountered.");
                return false;
            }
        }

        if (!validateTree(target, this.repository)) {
            LOG.warn("Invalid tree '" + target + "' encountered.");
            return false;
        }

        PathPool pathCache = new PathPool();

        // The raw list must hold only CommitId values; otherwise toArray throws
        // ArrayStoreException.
        CommitId[] trees2 = (CommitId[]) trees.toArray(new CommitId[0]);
        TreeWalkBuilder builder = this.repository.getRepository().newBlobReader();
        // The target goes in last, so with two parents at indexes 0 and 1 the target is at index
        // 2.
        int targetIndex = addTrees(trees2, target, this.reportUnchangedFiles, builder, this.repository);
        TreeWalkWrapper treeWalk = builder.build();

        // With no parents the target is the only tree, at index 0, so every path is ADDED with a
        // null old side.
        if (trees2.length == 0) {
            while (treeWalk.next()) {
                listener.checkCancelled();
                RepoPath repoPath = pathCache.get(treeWalk.getRawPath(), treeWalk.getPathLength());
                FileModeInfo mode = FileModeInfo.of(treeWalk.getMode(0));
                CommitId id = treeWalk.getObjectId(0);
                listener.onChange(new TreeChange(null, null, target, id, repoPath,
                        treeWalk.getRawPath(), mode, StatusKind.ADDED, null));
            }
        }
        else {
            @SuppressWarnings("unchecked")
            ArrayList<ParentDiffEntry>[] diffsByParent = new ArrayList[trees2.length];

            for (int i = 0; i < trees2.length; ++i) {
                diffsByParent[i] = new ArrayList();
            }

            while (treeWalk.next()) {
                listener.checkCancelled();

                for (int i = 0; i < trees2.length; ++i) {
                    addPathDiff(treeWalk, i, targetIndex, this.reportUnchangedFiles, diffsByParent[i]);
                }
            }

            List<RenameMap> renameMaps;
            // renameMaps index i matches parent i, and detection sees only blob entries for that
            // parent.
            if (this.detectRenames) {
                renameMaps = new ArrayList(trees2.length);

                for (int i = 0; i < trees2.length; ++i) {
                    List<ParentDiffEntry> blobDiffs = filterBlobs(diffsByParent[i]);
                    renameMaps.add(this.renameDetector.detect(blobDiffs, listener));
                }
            }
            else {
                renameMaps = null;
            }

            // Output is grouped by parent: with parents P0 and P1, all P0 changes come before any
            // P1 change, each group in walk order.
            for (int i = 0; i < trees2.length; ++i) {
                for (Object o : diffsByParent[i]) {
                    ParentDiffEntry pdiff = (ParentDiffEntry)o;
                    RenameMap rm = renameMaps != null ? renameMaps.get(i) : null;
                    emitChange(pdiff, listener, trees2[i], pdiff.oldId, target, pdiff.newId, rm,
                            this.reportUnchangedFiles, pathCache);
                }
            }
        }

        return true;
    }

    private static List<ParentDiffEntry> filterBlobs(List<ParentDiffEntry> diffs)
    {
        List<ParentDiffEntry> result = new ArrayList();
        for (ParentDiffEntry d: diffs) {
            // Only the old mode is tested; an added file has a MISSING old mode, so additions stay
            // in the list.
            if (d.oldMode != GitFileMode.GITLINK && d.oldMode != GitFileMode.TREE && d.oldMode != GitFileMode.SYMLINK) {
                result.add(d);
            }
        }

        return result;
    }

    private static boolean validateTree(@NotNull CommitId tree, @NotNull RepositoryHolder repository)
    {
        getTreeId(tree, repository);
        return true;
    }

    private static int addTrees(@NotNull CommitId[] trees, @NotNull CommitId target,
            boolean includeUnchangedFiles, @NotNull TreeWalkBuilder builder,
            @NotNull RepositoryHolder repository)
    {
        // Recursive walking yields file entries rather than subtree entries.
        builder.setRecursive(true);
        if (!includeUnchangedFiles) {
            // Without this filter, paths identical in all trees are visited too and reach
            // addPathDiff as NOT_TRACKED.
            builder.setAnyDiffFilter();
        }

        for (CommitId tree : trees) {
            addTree(tree, builder, repository);
        }

        addTree(target, builder, repository);

        // The count minus one is the target's index because the target was added last.
        return builder.getTreeCount() - 1;
    }

    private static void addTree(@NotNull CommitId tree, @NotNull TreeWalkBuilder builder,
            @NotNull RepositoryHolder repository)
    {
        builder.addTree(getTreeId(tree, repository));
    }

    @NotNull
    private static CommitId getTreeId(CommitId commit, RepositoryHolder repository)
    {
        // Each call gets a fresh reader from getHeadRef to look the commit up.
        CommitReader reader = repository.getHeadRef();
        return GitRepository.requireCommit(reader, commit).getTreeId();
    }

    private static void addPathDiff(TreeWalkWrapper treeWalk, int n, int m, boolean reportUnchangedFiles,
            List<ParentDiffEntry> ret)
    {
        GitFileMode parentRawMode = treeWalk.getMode(n);
        GitFileMode thisRawMode = treeWalk.getMode(m);
        CommitId parentId = treeWalk.getObjectId(n);
        CommitId thisId = treeWalk.getObjectId(m);
        StatusKind statusType = StatusKind.NOT_TRACKED;
        CommitId parent = null;

        ChangeAction action = null;

        // Checks run in order: added, deleted, content changed, then mode only; anything left
        // stays NOT_TRACKED, meaning unchanged.
        if (parentRawMode == GitFileMode.MISSING && thisRawMode != GitFileMode.MISSING) {
            statusType = StatusKind.ADDED;
            action = ChangeAction.ADD;
            // parent holds the new-side id for additions and the old-side id for deletions; it
            // stays null otherwise.
            parent = treeWalk.getObjectId(m);
        }
        else if (parentRawMode != GitFileMode.MISSING && thisRawMode == GitFileMode.MISSING) {
            statusType = StatusKind.DELETED;
            action = ChangeAction.DELETE;
            parent = treeWalk.getObjectId(n);
        }
        else if (!treeWalk.isSameId(n, m)) {
            statusType = StatusKind.MODIFIED;
        }
        else if (parentRawMode != thisRawMode) {
            statusType = StatusKind.MODE_CHANGED;
        }

        if (statusType == StatusKind.NOT_TRACKED && !reportUnchangedFiles) {
            return;
        }

        // Prefers the target's mode and falls back to the parent's mode for deletions, where the
        // target side is MISSING.
        GitFileMode modeHint = treeWalk.getMode(m);
        if (modeHint == GitFileMode.MISSING) {
            modeHint = treeWalk.getMode(n);
        }

        ret.add(new ParentDiffEntry(treeWalk.getParentName(), parent, action, treeWalk.getRawPath(),
                statusType, parentRawMode, parentId, thisRawMode, thisId, modeHint));
    }

    private static void emitChange(ParentDiffEntry pdiff, TreeChangeListener listener,
            @Nullable CommitId oldTree, @Nullable CommitId oldId, @NotNull CommitId newTree,
            @Nullable CommitId newId, @Nullable RenameMap renameMap, boolean reportUnchangedFiles,
            PathPool pathCache) throws OperationFailedException
    {
        FileChange renameByOldPath = null;
        FileChange renameInfo = null;

        GitFileMode parentRawMode = pdiff.oldMode;
        GitFileMode thisRawMode = pdiff.newMode;

        StatusKind statusType = pdiff.changeType;
        RepoPath path = pathCache.get(pdiff.path, pdiff.path.length);

        // Unchanged entries skip rename lookup entirely.
        if (statusType != StatusKind.NOT_TRACKED) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("  Path " + path + ": " + statusType);
            }

            renameByOldPath = renameMap != null ? renameMap.getByOldPath(path) : null;
            renameInfo = renameMap != null ? renameMap.getByNewPath(path) : null;
            if (renameByOldPath != null) {
                LOG.debug("   rename by old path: " + renameByOldPath);
                // The path is the source of a rename, not a copy. Its deletion is dropped, since
                // the rename's new path reports it. If the modes differ, the path is reported as a
                // fresh ADDED with no old tree.
                if (!renameByOldPath.isCopy()) {
                    if (statusType == StatusKind.DELETED) {
                        return;
                    }

                    if (parentRawMode != thisRawMode) {
                        statusType = StatusKind.ADDED;
                        oldTree = null;
                    }
                    else {
                        LOG.warn("Strange renamed detected (path=" + path
                                + ";statusType=" + statusType + ";parentRawMode="
                                + parentRawMode + ";thisRawMode=" + thisRawMode
                                + ";renameByOldPath=" + renameByOldPath
                                + ";renameInformation=" + renameInfo + ")");
                    }
                }
            }

            if (renameInfo != null) {
                LOG.debug("   rename by new path: " + renameInfo);
                // Copies become COPIED at any score; otherwise a score of 100 gives RENAMED and
                // lower gives REWRITTEN. The old id is taken from the rename source.
                statusType = renameInfo.isCopy() ? StatusKind.COPIED :
                        renameInfo.getScore() == 100 ? StatusKind.RENAMED : StatusKind.REWRITTEN;
                oldId = renameInfo.getOldId();
            }
        }
        else if (!reportUnchangedFiles) {
            return;
        }

        FileModeInfo mode = FileModeInfo.of(pdiff.modeHint);

        TreeChange treeChange = new TreeChange(oldTree, oldId, newTree, newId, path, pdiff.path, mode, statusType, renameInfo);
        listener.onChange(treeChange);
    }
}
