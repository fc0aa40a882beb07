/*
 * Confirm-dialog callback from CommitAction that schedules a RebaseContinueAction for the graph on
 * the action's operation host, named with the rebase name.
 */
package norterex;

class ContinueRebaseTask extends Task {
  final RepositoryGraph graph;
  final CommitAction commitAction;

  ContinueRebaseTask(CommitAction commitAction, RepositoryGraph graph) {
    this.commitAction = commitAction;
    this.graph = graph;
  }

  @Override
  protected void run() {
    this.commitAction.actionContext.getOperationHost().schedule(new RebaseContinueAction(this.graph), new TaskName(RebaseTexts.getRebaseName()));
  }
}
