/*
 * Task opened with the update dialog: it reads the chosen revision and discard flag from the
 * dialog and queues an UpdateOperation on the operation host, where discardLocal becomes the
 * operation's clean flag.
 */
package norterex;

class UpdateCommitTask extends Task {

    @Override
    protected void run() {
        boolean discardLocal = dialog.isDiscardLocal();
        CommitId commitId = dialog.getRevision();
        jobQueue.scheduleOperation(new UpdateOperation(commit, commitId, discardLocal), new TaskName("Update"));
    }

    UpdateCommitTask(UpdateToCommitAction action, UpdateToRevisionDialog updateDialog,
            OperationHost host, RepositoryGraph graph) {
        owner = action;
        dialog = updateDialog;
        jobQueue = host;
        commit = graph;
    }

    final UpdateToCommitAction owner;
    final UpdateToRevisionDialog dialog;
    final OperationHost jobQueue;
    final RepositoryGraph commit;

}
