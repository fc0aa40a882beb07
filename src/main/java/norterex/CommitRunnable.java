package norterex;

import java.util.ArrayList;
import java.util.List;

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
    // The dialog keeps the paths of the chosen files; the operation takes them as files of the
    // repository being committed.
    List files = new ArrayList();
    for (RepoPath path : selection.getFiles()) {
      files.add(new DataSourceImpl(this.filteredTask.graph, path));
    }
    CommitOperation operation = new CommitOperation(files, this.messageStore, detectMoves, amendChecked);
    this.filteredTask.commitAction.actionContext.getOperationHost().schedule(operation, new TaskName("Commit"));
  }
}
