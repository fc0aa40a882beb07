/*
 * Answers the continue-or-abort dialog: the first choice schedules UnshelveTask and the second
 * MarkRevisionOperation, both on the environment's host as the "Unshelve" task.
 */
package norterex;

class UnshelveProceedOrAbortCallback extends ChoiceCallback {

  final ActionEnvironment context;
  final RootedRepository shelve;

  UnshelveProceedOrAbortCallback(ActionEnvironment context, RootedRepository shelve) {
    this.context = context;
    this.shelve = shelve;
  }

  @Override
  protected void onFirstChoice() {
    context.getHost().schedule(new UnshelveTask(shelve), new TaskName("Unshelve"));
  }

  @Override
  protected void onSecondChoice() {
    context.getHost().schedule(new MarkRevisionOperation(shelve), new TaskName("Unshelve"));
  }

}
