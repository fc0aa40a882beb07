/*
 * A table action of the blame window that compares the selected revision of a file with the next
 * entry in the list. It is enabled only when a real entry is selected, not a placeholder. When
 * run, it builds one left/right pair and hands a compare job to the task queue. The static
 * loadDiffPair overloads let callers start from either a blame revision or a list entry.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class DiffLoader extends TableSelectionAction<BlameFileAction> {
    private final CommitRepository commitLog;
    private final RepoSettings diffBuilder;
    private final TaskQueue taskQueue;
    private final ClientEnvironmentFactory settings;
    private final CompareHandler sourceLookup;
    private final PathFactory progressSink;

    public DiffLoader(@NotNull BlameFileAction action, @NotNull CommitRepository commitLog, @NotNull RepoSettings diffBuilder, @NotNull TaskQueue taskQueue, @NotNull ClientEnvironmentFactory settings, @NotNull CompareHandler sourceLookup, @NotNull PathFactory progressSink) {
        super(action);
        this.commitLog = commitLog;
        this.diffBuilder = diffBuilder;
        this.taskQueue = taskQueue;
        this.settings = settings;
        this.sourceLookup = sourceLookup;
        this.progressSink = progressSink;
        // Computes the initial enabled state once every field has been assigned.
        updateEnabled();
    }

    protected boolean isBlameable(@NotNull BlameFileAction action) {
        if (!super.isBlameable(action)) {
            return false;
        }
        // The cast assumes the table rows are RevisionEntry objects. A null selection or a
        // placeholder row disables the action.
        RevisionEntry entry = (RevisionEntry) action.getSelectedEntry();
        return entry != null && !entry.isPlaceholder();
    }

    protected void blameSelected(@NotNull BlameFileAction action) {
        // This passes the window's own commit repository, so the overload that converts a
        // repository is not needed here.
        loadDiffPair(Assertions.assertNotNull((RevisionEntry) action.getSelectedEntry()), action.getEntries(), commitLog, progressSink, diffBuilder, taskQueue, settings, sourceLookup);
    }

    /**
     * Compares the blamed revision of a file with its predecessor in the list (newest first), in
     * the file's repository.
     */
    public static void loadDiffPair(@NotNull BlameRevision current, @NotNull List list, @NotNull RootedRepository repository, @NotNull PathFactory progressSink, @NotNull RepoSettings diffBuilder, @NotNull TaskQueue taskQueue, @NotNull ClientEnvironmentFactory settings, @NotNull CompareHandler sourceLookup) {
        // The entry of the list that shows the blamed revision, else one made of it.
        RevisionEntry currentEntry = null;
        for (Object item : list) {
            // Each revision is matched on commit id, and any item that is not a RevisionEntry is
            // skipped. The first match wins.
            if (item instanceof RevisionEntry && current.getCommitId().equals(((RevisionEntry) item).getRevision())) {
                currentEntry = (RevisionEntry) item;
                break;
            }
        }
        if (currentEntry == null) {
            // A newly made entry is not in the list, so the second overload finds no predecessor
            // for it.
            currentEntry = new RevisionEntry(current.getCommitId(), current.getPath(), 1);
        }
        // The repository is used as it is when it already is a CommitRepository; otherwise its
        // root is wrapped in a FilePath.
        final CommitRepository commitLog = repository instanceof CommitRepository ? (CommitRepository) repository : new FilePath(repository.getRoot());
        loadDiffPair(currentEntry, list, commitLog, progressSink, diffBuilder, taskQueue, settings, sourceLookup);
    }

    public static void loadDiffPair(@NotNull RevisionEntry current, @NotNull List list, @NotNull CommitRepository commitLog, @NotNull PathFactory progressSink, @NotNull RepoSettings diffBuilder, @NotNull TaskQueue taskQueue, @NotNull ClientEnvironmentFactory settings, @NotNull CompareHandler sourceLookup) {
        // A current entry not in the list gives -1, and then it has no
        // predecessor.
        int pos = list.indexOf(current);
        // Example: with three entries and pos 1, pre is entry 2. With pos 2, the last entry, pre
        // is null.
        RevisionEntry pre = pos >= 0 && pos < list.size() - 1
          ? (RevisionEntry) list.get(pos + 1)
          : null;

        // When there is no predecessor the left side stays null, and CachedEditState receives it
        // that way.
        RevisionSide left = pre != null ? RevisionSide.fromRevision(pre.getRevision(), pre.getPath(), true) : null;
        RevisionSide right = RevisionSide.fromRevision(current.getRevision(), current.getPath(), true);

        // CompareJob receives a one-element list holding this single pair.
        List pairs = Collections.singletonList(new CachedEditState(left, right));

        taskQueue.submit(new CompareJob(pairs, sourceLookup, commitLog, true, settings, progressSink, diffBuilder));
    }
}
