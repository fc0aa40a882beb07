/*
 * Submits a MergeOperation of the chosen commit on the selection's root to the action's operation
 * host under the name "Merge". The discard-local flag is taken from the dialog.
 */
package norterex;

class MergeBranchTask extends Task {

  final ViewState selection;
  final ForceOptionDialog progress;
  final CommitId commit;
  final MergeBranchAction action;


  MergeBranchTask(MergeBranchAction action, ViewState state,
                  ForceOptionDialog progress, CommitId commitId) {
    this.action = action;
    this.selection = state;
    this.progress = progress;
    this.commit = commitId;
  }

  @Override
  protected void perform() {
    RepositoryRoot root = selection.getRoot();
    boolean discardLocal = progress.isDiscardLocal();
    action.options.getOperationHost().submit(new MergeOperation(root, commit, discardLocal), new TaskName("Merge"));
  }
}
