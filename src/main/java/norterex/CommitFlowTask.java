/*
 * Task that runs the supplied action when performed, holding its owning commit flow.
 */
package norterex;

class CommitFlowTask extends Task {
  final Runnable action;
  final CommitFlow owner;

  CommitFlowTask(CommitFlow owner, Runnable action) {
    super();
    this.owner = owner;
    this.action = action;
  }

  @Override
  protected void perform() {
    action.run();
  }
}
