/*
 * Once the proceed dialog is confirmed, schedules an UnshelveTask for the stored repository as the
 * "Unshelve" task.
 */
package norterex;

class ProceedUnshelveCallback extends Task {

  final ActionEnvironment context;
  final RootedRepository shelve;

  ProceedUnshelveCallback(ActionEnvironment context, RootedRepository shelve) {
    this.context = context;
    this.shelve = shelve;
  }

  @Override
  protected void onConfirm() {
    context.getHost().schedule(new UnshelveTask(shelve), new TaskName("Unshelve"));
  }

}
