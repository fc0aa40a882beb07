/*
 * Submits a BackoutOperation for one commit of the given root to the owner action's operation
 * host, named with the backout label.
 */
package norterex;

class ShowCommitTask extends Task {

  final RepositoryRoot repository;
  final CommitId commit;
  final BackoutAction owner;


  ShowCommitTask(BackoutAction owner, RepositoryRoot root, CommitId rev) {
    this.owner = owner;
    this.repository = root;
    this.commit = rev;
  }

  @Override
  protected void perform() {
    BackoutOperation command = new BackoutOperation(repository, commit);
    owner.actionContext.getOperationHost().submit(command, new TaskName(CommandLabels.getBackoutLabel()));
  }
}
