/*
 * Runs after a ResetCommitDialog is confirmed. It reads the commit, mode and advanced flag chosen
 * there and submits a ResetTask for the selected repository node, using the owning action's
 * repository view for stashes, change listener and file tree.
 */
package norterex;

class ResetAfterPromptTask extends Task {
  final ResetCommitDialog runner;
  final ModelNode repository;
  final DialogParent progress;
  final ResetDialogAction parent;

  ResetAfterPromptTask(ResetDialogAction parent, ResetCommitDialog runner, ModelNode repository, DialogParent progress) {
    this.parent = parent;
    this.runner = runner;
    this.repository = repository;
    this.progress = progress;
  }

  @Override
  protected void execute() {
    CommitId commit = runner.getSelectedCommit();
    ResetMode mode = runner.getResetMode();
    boolean updateIndex = runner.isAdvanced();
    // As in the other reset entry points, only hard mode enables the local-change check.
    boolean confirmLocalChanges = mode == ResetMode.HARD;
    
    parent.repository.getFileTree().submit(
            new ResetTask(updateIndex, repository, commit, mode, confirmLocalChanges, parent.getRepository().getStashes(), parent.repository, parent.repository.getChangeListener(), progress),
            ResetDialogAction.createResetOptions());
  }
}
