/*
 * Once the abort dialog is confirmed, schedules a MarkRevisionOperation on the stored repository
 * as the "Unshelve" task.
 */
package norterex;

class AbortUnshelveCallback extends Task {

  final ActionEnvironment context;
  final RootedRepository shelve;

  AbortUnshelveCallback(ActionEnvironment context, RootedRepository shelve) {
    this.context = context;
    this.shelve = shelve;
  }

  @Override
  protected void onConfirm() {
    context.getHost().schedule(new MarkRevisionOperation(shelve), new TaskName("Unshelve"));
  }

}
