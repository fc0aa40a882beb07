/*
 * Runs the confirmed merge: turns the branch entry's commit id into a non-forced MergeOperation on
 * the repository and runs it in the progress dialog as "Merge".
 */
package norterex;

class MergeRefTask extends Task {
  final LogEntry branch;
  final ActionCallback context;

  final RepositoryRoot commit;

  MergeRefTask(LogEntry branch, ActionCallback context, RepositoryRoot commit) {
    this.branch = branch;
    this.context = context;
    this.commit = commit;
  }

  @Override
  protected void run() {
    int i = 0;
    CommitId revision = branch.getCommitId();
    MergeOperation commit = new MergeOperation(this.commit, revision, false);

    context.getProgressDialog().run(commit, new TaskName("Merge"));
  }
}
