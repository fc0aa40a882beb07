package norterex;

class RebaseToHeadJob extends Task {
  final RepositoryRoot root;
  final CommitId2 onto;
  final RebaseToHeadAction action;

  /**
   * Fields are set before super(), so they hold their values when the superclass constructor runs.
   */
  RebaseToHeadJob(RebaseToHeadAction action, RepositoryRoot root, CommitId2 onto) {
    this.action = action;
    this.root = root;
    this.onto = onto;
    super();
  }

  @Override
  protected void run() {
    // The source commit is read when the job runs, not when the dialog was shown.
    CommitId2 source = action.treeModel.getSelectionModel().getSelection().getCommitId();
    RebaseExecutor executor = new RebaseExecutor(root, onto, true, source);
    action.operationContext.getCallbacks().execute(executor, new TaskName("Rebase to HEAD"));
  }
}
