package norterex;

/**
 * Builds the commit from what the dialog chose and schedules it.
 */
class CommitRunnable extends Task {
  final CommitDialog commitDialog;
  final PendingMessageStore messageStore;
  final FilteredCommitTask filteredTask;

  CommitRunnable(FilteredCommitTask filteredTask, CommitDialog commitDialog, PendingMessageStore messageStore) {
    this.filteredTask = filteredTask;
    this.commitDialog = commitDialog;
    this.messageStore = messageStore;
  }

  @Override
  protected void run() {
    // The saved selection is used, so the entries are the ones the dialog kept.
    PathSet selection = this.commitDialog.getSavedSelection();
    boolean detectMoves = this.commitDialog.isDetectMovesChecked();
    boolean amendChecked = this.commitDialog.isAmendChecked();
    // The message store carries the message into the commit.
    CommitOperation operation = new CommitOperation(selection.getFiles(), this.messageStore, detectMoves, amendChecked);
    this.filteredTask.commitAction.actionContext.getOperationHost().schedule(operation, new TaskName("Commit"));
  }
}
