/*
 * After confirmation, schedules a CloseBranchOperation for the stored repository and revision on
 * the stored host, as the "Close Branch" task.
 */
package norterex;

class CloseBranchCallback extends Task {

  final OperationHost executor;
  final RootedRepository repository;
  final CommitId revision;

  CloseBranchCallback(OperationHost executor, RootedRepository repository, CommitId revision) {
    this.executor = executor;
    this.repository = repository;
    this.revision = revision;
  }

  @Override
  protected void onConfirm() {
    executor.schedule(new CloseBranchOperation(repository, revision), new TaskName("Close Branch"));
  }

}
