/*
 * Runs after the advanced reset dialog is confirmed and turns its chosen mode and index flag into
 * a ResetTask, submitted on the file tree under the shared reset task name.
 */
package norterex;

class ResetAdvancedTask extends Task {
  final ResetAdvancedDialog dialog;
  final RootedRepository repository;
  final CommitId commit;
  final RepoView context;
  final DialogParent progress;

  ResetAdvancedTask(ResetAdvancedDialog dialog, RootedRepository repository, CommitId commit, RepoView context, DialogParent progress) {
    this.dialog = dialog;
    this.repository = repository;
    this.commit = commit;
    this.context = context;
    this.progress = progress;
  }

  @Override
  protected void execute() {
    ResetMode mode = dialog.getResetMode();
    boolean updateIndex = dialog.getUpdateIndex();
    // Only a hard reset turns on ResetTask's local-change check.
    boolean confirmLocalChanges = mode == ResetMode.HARD;

    ResetTask task = new ResetTask(updateIndex, repository, commit, mode, confirmLocalChanges, context.getStashes(), context, context.getChangeListener(), progress);
    context.getFileTree().submit(task, ResetDialogAction.createResetOptions());
  }
}
