/*
 * Chooses between continuing and aborting an unfinished cherry-pick from the page's enabled flags.
 * It then runs the matching operation in the callback's progress dialog.
 */
package norterex;

class CherryPickJob extends Task {

  final ContinueAbortPage job;
  final RepositoryRoot commit;
  final ActionCallback context;

  CherryPickJob(ContinueAbortPage job, RepositoryRoot commit, ActionCallback context) {
    this.job = job;
    this.commit = commit;
    this.context = context;
  }

  @Override
  protected void run() {
    RepositorySetOperation operation;

    // Continue wins when both flags are enabled. If neither is enabled, a WrappedException is
    // thrown and no operation runs.
    if (job.getContinueEnabled()) operation = new CherryPickContinueCommand(commit);
    else if (job.getAbortEnabled()) operation = new CherryPickAbortCommand(commit);
    else throw new WrappedException();

    ProgressDialog dialog = context.getProgressDialog();
    dialog.run(operation, new TaskName(RebaseTexts.getRebaseName()));
  }
}
