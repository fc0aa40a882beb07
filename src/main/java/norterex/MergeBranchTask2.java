package norterex;

/**
 * Merges the branch's commit without forcing.
 */
class MergeBranchTask2 extends Task {
  final LogEntry branch;
  final ActionCallback context;

  final RepositoryRoot commit;

  MergeBranchTask2(LogEntry branch, ActionCallback context, RepositoryRoot commit) {
    this.branch = branch;
    this.context = context;
    this.commit = commit;
  }

  @Override
  protected void run() {
    // i is never read.
    int i = 0;
    CommitId revision = branch.getCommitId();
    MergeCommand2 commit = new MergeCommand2(this.commit, revision, false);

    // The local commit here is the merge command, shadowing the repository field of the same name.
    context.getProgressDialog().run(commit, new TaskName("Merge"));
  }
}
