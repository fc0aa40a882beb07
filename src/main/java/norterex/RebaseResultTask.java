/*
 * Runs after RebaseDialog is confirmed: asks the dialog for its operation and schedules it on the
 * host under the rebase name.
 */
package norterex;

class RebaseResultTask extends Task {

  final RebaseDialog rebase;
  final OperationHost callback;
  final RebaseStarter owner;

  RebaseResultTask(RebaseStarter owner, RebaseDialog rebase, OperationHost callback) {
    super();
    this.owner = owner;
    this.rebase = rebase;
    this.callback = callback;
  }

  @Override
  protected void run() {
    Operation operation = rebase.createOperation();
    callback.scheduleNamed(operation, new TaskName(RebaseTexts.getRebaseName()));
  }

}
