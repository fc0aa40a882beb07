/*
 * Pairs deleted and added files into renames and copies by feeding diff entries to a JGit
 * RenameDetector and turning its RENAME and COPY results into FileChange objects. detect works on
 * entries a caller already has and can be cancelled through its monitor; detectRename first diffs
 * two whole trees itself and then looks for one new path, without cancellation. Both build their
 * detector through newDetector, run it through compute, which maps IO failures to
 * OperationFailedException and JGit cancellation to CancelledException, and filter the output
 * through toFileChange.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.RenameDetector;
import org.eclipse.jgit.lib.AbbreviatedObjectId;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ProgressMonitor;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pairs deleted and added files into renames and copies with JGit's rename detection, within
 * the limits configured in {@link GitRepository}.
 */
public final class TreeRenameDetector {

    @NotNull
    private final GitRepository repo;

    private TreeRenameDetector(@NotNull GitRepository repo) {
        this.repo = repo;
    }

    @NotNull
    public static TreeRenameDetector create(@NotNull GitRepository repo) {
        return new TreeRenameDetector(repo);
    }

    /**
     * Finds the renames and copies among the added and deleted entries of one parent.
     */
    @NotNull
    @SneakyThrows
    public RenameMap detect(@NotNull List<? extends AbstractDiffEntry> entries, @NotNull CancellableMonitor monitor) {
        // A fresh detector per call, since a RenameDetector collects the entries it was given and
        // cannot be reused for another set.
        final RenameDetector detector = newDetector();
        for (AbstractDiffEntry entry : entries) {
            // Only entries that report themselves as rename candidates are offered; the others can
            // never appear in the map.
            if (entry.isRenameCandidate()) {
                detector.add(entry);
            }
        }

        final RenameMap map = new RenameMap();
        // compute also returns the entries it could not pair; toFileChange drops them, so the map
        // holds only renames and copies.
        for (DiffEntry entry : compute(detector, monitor)) {
            final FileChange change = toFileChange(entry);
            if (change != null) {
                map.add(change);
            }
        }
        return map;
    }

    /**
     * The rename or copy that produced the path of the new tree, or null when the path was not
     * renamed or copied from the old tree.
     */
    @Nullable
    @SneakyThrows
    public FileChange detectRename(@NotNull AnyObjectId oldTree, @NotNull AnyObjectId newTree, @NotNull RepoPath path) {
        final List<DiffEntry> diffs;
        // The walk is closed by try-with-resources before detection starts; detection needs only
        // the scanned entries.
        try (TreeWalk walk = new TreeWalk(repo.getRepository())) {
            walk.setRecursive(true);
            // Recursive with ANY_DIFF, so every differing file anywhere in the two trees becomes
            // an entry, not only the one path asked for.
            walk.setFilter(TreeFilter.ANY_DIFF);
            walk.addTree(oldTree);
            walk.addTree(newTree);
            diffs = DiffEntry.scan(walk);
        }
        catch (IOException e) {
            throw new OperationFailedException(e);
        }

        final RenameDetector detector = newDetector();
        detector.addAll(diffs);
        // Runs with CancellableMonitor.NONE, so this whole-tree detection cannot be cancelled.
        for (DiffEntry entry : compute(detector, CancellableMonitor.NONE)) {
            final FileChange change = toFileChange(entry);
            // The first rename or copy whose new path equals the path wins; a path with no such
            // change gives null.
            if (change != null && change.getNewPath().equals(path)) {
                return change;
            }
        }
        return null;
    }

    @NotNull
    private RenameDetector newDetector() {
        final RenameDetector detector = new RenameDetector(repo.getRepository());
        // Uses the shared limits from GitRepository.
        detector.setBigFileThreshold(GitRepository.renameFileSizeLimit);
        // The limit counts files per side: added x deleted may not exceed the matrix size.
        detector.setRenameLimit((int) Math.sqrt(GitRepository.renameMaxMatrixSize));
        return detector;
    }

    @NotNull
    private static List<DiffEntry> compute(@NotNull RenameDetector detector, @NotNull CancellableMonitor monitor) throws OperationFailedException {
        try {
            return detector.compute(new CancelPolling(monitor));
        }
        catch (IOException e) {
            throw new OperationFailedException(e);
        }
        catch (org.eclipse.jgit.api.errors.CanceledException e) {
            // JGit's own cancellation is turned into the program's CancelledException.
            throw new CancelledException(e);
        }
    }

    @Nullable
    private static FileChange toFileChange(@NotNull DiffEntry entry) {
        final boolean copy = entry.getChangeType() == DiffEntry.ChangeType.COPY;
        // Additions, deletions and modifications yield null.
        if (!copy && entry.getChangeType() != DiffEntry.ChangeType.RENAME) {
            return null;
        }
        return new FileChange(RepoPath.fromRelative(entry.getOldPath()), RepoPath.fromRelative(entry.getNewPath()),
                              toCommitId(entry.getOldId()), toCommitId(entry.getNewId()), entry.getScore(), copy);
    }

    @Nullable
    private static CommitId toCommitId(@Nullable AbbreviatedObjectId id) {
        // Only a complete id is wrapped; an abbreviated or missing id yields a null CommitId in
        // the FileChange.
        return id != null && id.isComplete() ? ShaUtils.wrapObjectId(id.toObjectId()) : null;
    }

    /**
     * Lets the detection poll the monitor; the monitor throws to cancel.
     */
    private static final class CancelPolling implements ProgressMonitor {

        @NotNull
        private final CancellableMonitor monitor;

        CancelPolling(@NotNull CancellableMonitor monitor) {
            this.monitor = monitor;
        }

        @Override
        public void start(int totalTasks) {
        }

        @Override
        public void beginTask(String title, int totalWork) {
        }

        @Override
        public void update(int completed) {
        }

        @Override
        public void endTask() {
        }

        @Override
        public boolean isCancelled() {
            // If checkCancelled returns normally, false is reported and the detection goes on.
            monitor.checkCancelled();
            return false;
        }

        @Override
        public void showDuration(boolean enabled) {
        }
    }
}
