/*
 * Confirm-dialog callback from CommitAction that schedules a CherryPickContinueCommand for the
 * graph on the action's operation host, named with the cherry-pick continue label.
 */
package norterex;

class ContinueCherryPickTask extends Task {
  final RepositoryGraph graph;
  final CommitAction commitAction;

  ContinueCherryPickTask(CommitAction commitAction, RepositoryGraph graph) {
    this.commitAction = commitAction;
    this.graph = graph;
  }

  @Override
  protected void run() {
    this.commitAction.actionContext.getOperationHost().schedule(new CherryPickContinueCommand(this.graph), new TaskName(CherryPickTexts.getContinueLabel()));
  }
}
