/*
 * Runs on OK of the push-to-other-remote dialog. It reads the target remote and the force and
 * delete choices the dialog stored, builds a PushToRemoteJob from the source remote to that
 * target, and enqueues it on the handler view's file tree.
 */
package norterex;

class PushToRemoteTask extends Task
{
  final PushToRemoteAction targetBranches;
  /**
   * Holds the source remote given to the constructor; execute shadows the name with a local for
   * the dialog's target.
   */
  final LocalBranchData targetRemote;
  final FileNode sourceRef;
  final DialogParent progressMonitor;

  final PushToRemoteHandler handler;

  PushToRemoteTask(PushToRemoteHandler handler, PushToRemoteAction dialog, LocalBranchData sourceRemote, FileNode fileNode, DialogParent parent)
  {
    this.handler = handler;
    targetBranches = dialog;
    targetRemote = sourceRemote;
    sourceRef = fileNode;
    progressMonitor = parent;
  }

  @Override
  protected void execute()
  {
    LocalBranchData targetRemote = targetBranches.getTargetRemote();
    boolean allowForce = targetBranches.isForcePushSelected();
    boolean deleteRemote = targetBranches.isRemoveBranchesSelected();

    RepositoryJob job = new PushToRemoteJob(this.targetRemote.getRemote(), targetRemote.getRemote(),
        allowForce, deleteRemote, sourceRef, progressMonitor);

    RepoView repoView = handler.view;
    repoView.getFileTree().enqueue(job, new TaskName("Push To"));
  }
}
