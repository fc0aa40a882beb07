package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Restores the pending commit message in the background, then shows the commit dialog for the
 * filtered entries; the commit runs once the dialog is confirmed. Entries taken from a selected
 * revision are fixed, the others may be deselected.
 */
final class FilteredCommitTask implements RepositoryOperation {

    @NotNull
    final CommitAction commitAction;
    @NotNull
    final RepositoryGraph graph;
    @NotNull
    final CommitEntryList entries;
    final boolean fromRevision;

    FilteredCommitTask(@NotNull CommitAction commitAction, @NotNull RepositoryGraph graph, @NotNull CommitEntryList entries,
                       boolean fromRevision) {
        this.commitAction = commitAction;
        this.graph = graph;
        this.entries = entries;
        this.fromRevision = fromRevision;
    }

    @Nullable
    @Override
    public Result run(@NotNull Object argument, @NotNull ProgressDisplay exec, @NotNull ProgressMonitor progress,
                      @NotNull DialogParent parent) {
        final PendingMessageStore messageStore = new PendingMessageStore(graph);
        // A failed restore leaves the store empty; the dialog opens without a restored message.
        try {
            messageStore.restore();
        } catch (OperationFailedException ignored) {
        }
        return dialogParent -> {
            final CommitDialog dialog = new CommitDialog(entries, fromRevision, false, null, null, commitAction.fileChooser, graph,
                    commitAction.commitQueue, commitAction.commitOptions, commitAction.changeListSource.getState(graph),
                    commitAction.changeListSource.getSettings(), messageStore, commitAction.dialogs, dialogParent);
            dialog.show(new CommitRunnable(this, dialog, messageStore));
        };
    }
}
