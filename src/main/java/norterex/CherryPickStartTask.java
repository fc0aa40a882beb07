/*
 * Builds a cherry-pick of the revision chosen in the dialog for the given repository graph. It
 * runs that operation in the action's progress dialog under the name Cherry-Pick.
 */
package norterex;

class CherryPickStartTask extends Task {

  final CherryPickDialog dialog;
  final RepositoryGraph revision;
  final HgCherryPickAction action;

  CherryPickStartTask(HgCherryPickAction action, CherryPickDialog dialog, RepositoryGraph revision) {
    this.action = action;
    this.dialog = dialog;
    this.revision = revision;
  }

  @Override
  protected void run() {
    // This value is set only once the dialog's OK handling has run.
    CommitId gitRevision = dialog.getRevision();
    CherryPickCommand operation = new CherryPickCommand(this.revision, gitRevision);
    TaskName taskName = new TaskName("Cherry-Pick");
    action.actionCallback.getProgressDialog().run(operation, taskName);
  }
}
