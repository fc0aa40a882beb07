/*
 * A task that reads HEAD from the action's tree model and submits a RebaseExecutor built from the
 * root, the selected commit and that HEAD commit through the action's callbacks.
 */
package norterex;

class RebaseToHeadJob extends Task {
  final RepositoryRoot root;
  final CommitId onto;
  final RebaseToHeadAction action;

  /**
   * Fields are set right after super(), before the job can run.
   */
  RebaseToHeadJob(RebaseToHeadAction action, RepositoryRoot root, CommitId onto) {
    super();
    this.action = action;
    this.root = root;
    this.onto = onto;
  }

  @Override
  protected void run() {
    // HEAD is read when the job runs, not when the dialog opened.
    CommitId source = action.treeModel.getHeadCommit();
    RebaseExecutor executor = new RebaseExecutor(root, onto, true, source);
    action.operationContext.getCallbacks().execute(executor, new TaskName("Rebase to HEAD"));
  }
}
