/*
 * Collects staged additions and deletions as JGit diff entries, then matches them into moves with
 * JGit's rename detection. Callers add every candidate key first, then call setRenameListener,
 * which runs the detection once over the collected list. Each KeyEntry keeps its ChangeKey, and
 * that list is the state shared by add, the detection run and findKey. A pair found by JGit is
 * mapped back to its two keys by path and side before the listener is told.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.RenameDetector;
import org.eclipse.jgit.lib.ProgressMonitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pairs the staged additions and deletions of the index into moves with JGit's rename detection,
 * keeping only pairs at or above the configured similarity.
 */
public final class StagedRenameDetector {

    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.staged.rename");

    /**
     * Told about each move found, with the similarity in percent.
     */
    @FunctionalInterface
    public interface RenameListener {
        void renamed(@NotNull ChangeKey sourceKey, @NotNull ChangeKey targetKey, int similarity);
    }

    private final int similarity;
    @NotNull
    private final LocalGitRepository repository;
    @Nullable
    private final ScanResult scanResult;
    @NotNull
    private final ProgressReporter progress;
    @NotNull
    private final DetectorOptions options;
    private final List<KeyEntry> entries = new ArrayList<>();

    public StagedRenameDetector(int similarity, @NotNull LocalGitRepository repository, @Nullable ScanResult scanResult,
                                @NotNull ProgressReporter progress, @NotNull DetectorOptions options) {
        this.similarity = similarity;
        this.repository = repository;
        this.scanResult = scanResult;
        this.progress = progress;
        this.options = options;
    }

    /**
     * Adds an added (index id) or deleted (tree id) path as a move candidate.
     */
    public void add(@NotNull ChangeKey key) {
        final boolean added = key.getType() == ChangeType.ADDITION;
        // An addition takes getId(true), the index id, and a deletion takes getId(false), the tree
        // id; the action chosen here also sets KeyEntry.added, which findKey later matches on.
        entries.add(new KeyEntry(key, key.getStatus().getId(added), added ? ChangeAction.ADD : ChangeAction.DELETE));
    }

    /**
     * Runs the detection now and tells the listener about each move, so that the caller can
     * take both sides out of its candidates before adding the rest as single files.
     */
    public void setRenameListener(@NotNull RenameListener listener) throws OperationFailedException {
        // With no candidates the listener is never called; a similarity above 100 can never be
        // reached by any pair, so detection is skipped too.
        if (entries.isEmpty() || similarity > 100) {
            return;
        }
        final RenameDetector detector = new RenameDetector(repository.getGitRepo().getRepository());
        detector.setRenameScore(similarity);
        // JGit gets its own copy of the list, while entries stays intact for findKey to search
        // after compute returns.
        detector.addAll(new ArrayList<>(entries));

        final List<DiffEntry> result;
        try {
            // CancelPolling reports the reporter's cancel state, so a cancel during compute
            // surfaces as JGit's CanceledException and is rethrown as CancelledException.
            result = detector.compute(new CancelPolling(progress));
        }
        catch (IOException e) {
            throw new OperationFailedException(e);
        }
        catch (org.eclipse.jgit.api.errors.CanceledException e) {
            throw new CancelledException(e);
        }

        int count = 0;
        for (DiffEntry entry : result) {
            // Candidates JGit could not pair come back as plain additions or deletions and are
            // skipped.
            if (entry.getChangeType() != DiffEntry.ChangeType.RENAME) {
                continue;
            }
            // The old path is looked up only among deletions and the new path only among
            // additions; if either lookup fails, the pair is neither reported nor counted.
            // Example: deleting "a/x.txt" and adding "b/x.txt" with score 80 at similarity 50
            // reports the deleted key, the added key and 80.
            final ChangeKey source = findKey(entry.getOldPath(), false);
            final ChangeKey target = findKey(entry.getNewPath(), true);
            if (source != null && target != null) {
                listener.renamed(source, target, entry.getScore());
                count++;
            }
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("Staged renames" + (scanResult != null ? " in " + scanResult.getRoot() : "") + ": " + count);
        }
    }

    @Nullable
    private ChangeKey findKey(@NotNull String path, boolean added) {
        for (KeyEntry entry : entries) {
            if (entry.added == added && entry.key.getPath().getNativePath().equals(path)) {
                return entry.key;
            }
        }
        return null;
    }

    /**
     * Wraps a ChangeKey as a diff entry under its native path, so JGit's result paths can be
     * traced back to the key.
     */
    private static final class KeyEntry extends AbstractDiffEntry {
        @NotNull
        private final ChangeKey key;
        private final boolean added;

        KeyEntry(@NotNull ChangeKey key, @Nullable CommitId id, @NotNull ChangeAction action) {
            super(key.getPath().getNativePath(), id, action);
            this.key = key;
            this.added = action == ChangeAction.ADD;
        }
    }

    /**
     * Lets the detection stop once the reporter is cancelled.
     */
    private static final class CancelPolling implements ProgressMonitor {
        @NotNull
        private final ProgressReporter progress;

        CancelPolling(@NotNull ProgressReporter progress) {
            this.progress = progress;
        }

        /**
         * Progress callbacks are left empty; only isCancelled matters to this monitor.
         */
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
            return progress.isCancelled();
        }

        @Override
        public void showDuration(boolean enabled) {
        }
    }
}
