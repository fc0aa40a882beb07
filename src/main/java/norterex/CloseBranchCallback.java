package norterex;

/**
 * Schedules the close of the confirmed revision once the user agrees.
 */
class CloseBranchCallback extends Task {

  final OperationHost executor;
  final Repository7 repository;
  final CommitId revision;

  CloseBranchCallback(OperationHost executor, Repository7 repository, CommitId revision) {
    this.executor = executor;
    this.repository = repository;
    this.revision = revision;
  }

  @Override
  protected void onConfirm() {
    executor.schedule(new CloseBranchOperation(repository, revision), new TaskName("Close Branch"));
  }

}
