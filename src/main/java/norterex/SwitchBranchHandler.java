/*
 * Runs after the switch dialog's OK and schedules a CheckRefOperation for the chosen revision
 * under "Switch Branch". A ticked discard box gives a clean update, and an unticked one gives a
 * check update.
 */
package norterex;

class SwitchBranchHandler extends Task {
  final ForceOptionDialog dialog;
  final OperationHost operationRunner;
  final RepositoryHandle repository;
  final GitRevision ref;

  SwitchBranchHandler(ForceOptionDialog dialog, OperationHost operationRunner, RepositoryHandle repository, GitRevision ref) {
    this.dialog = dialog;
    this.operationRunner = operationRunner;
    this.repository = repository;
    this.ref = ref;
  }

  @Override
  protected void perform() {
    boolean discardLocal = this.dialog.isDiscardLocal();
    this.operationRunner.schedule(new CheckRefOperation(this.repository, this.ref, discardLocal), new TaskName("Switch Branch"));
  }
}
