/*
 * Passed to the commit dialog's show; when run, it schedules a CommitAddRemoveOperation with the
 * graph and the message store on the operation host under the task name "Commit".
 */
package norterex;

class CommitFilesTask extends Task {
  final RepositoryGraph graph;
  final PendingMessageStore messageStore;
  final CommitAction commitAction;

  CommitFilesTask(CommitAction commitAction, RepositoryGraph graph, PendingMessageStore messageStore) {
    this.commitAction = commitAction;
    this.graph = graph;
    this.messageStore = messageStore;
  }

  @Override
  protected void run() {
    CommitAddRemoveOperation operation = new CommitAddRemoveOperation(this.graph, this.messageStore);
    this.commitAction.actionContext.getOperationHost().schedule(operation, new TaskName("Commit"));
  }
}
