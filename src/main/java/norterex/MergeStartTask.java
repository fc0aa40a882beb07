/*
 * Builds a merge operation from the dialog's revision and force flag for the given repository
 * graph. It runs that operation in the action's progress dialog under the name Merge.
 */
package norterex;

class MergeStartTask extends Task {

  final MergeDialog dialog;
  final RepositoryGraph revision;
  final MergeAction action;

  MergeStartTask(MergeAction action, MergeDialog dialog, RepositoryGraph revision) {
    this.action = action;
    this.dialog = dialog;
    this.revision = revision;
  }

  @Override
  protected void run() {
    boolean forceMerge = dialog.getForceMerge();
    CommitId gitRevision = dialog.getRevision();
    MergeOperation operation = new MergeOperation(this.revision, gitRevision, forceMerge);
    TaskName taskName = new TaskName("Merge");
    action.actionCallback.getProgressDialog().run(operation, taskName);
  }
}
