/*
 * Carries out the plain confirmation path: always a hard reset to the given commit, without the
 * advanced index update and with the local-change check on.
 */
package norterex;

class ResetHardTask extends Task {

  final RootedRepository repository;
  final CommitId commit;
  final RepoView context;
  final DialogParent progress;

  ResetHardTask(RootedRepository repository, CommitId commit, RepoView context, DialogParent progress) {
    this.repository = repository;
    this.commit = commit;
    this.context = context;
    this.progress = progress;
  }

  @Override
  protected void execute() {
    ResetMode mode = ResetMode.HARD;
    // false is updateIndex and true is confirmLocalChanges.
    ResetTask task = new ResetTask(false, repository, commit, mode, true, context.getStashes(), context, context.getChangeListener(), progress);
    context.getFileTree().submit(task, ResetDialogAction.createResetOptions());
  }
}
