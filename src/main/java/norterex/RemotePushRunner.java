/*
 * Task run from the remote edit dialog. It passes the dialog's new name, URL and update-existing
 * flag to RemotePusher.updateRemote for the stored file node.
 */
package norterex;

class RemotePushRunner extends Task
{
  final FileNode ref;
  final RemoteEditDialog dialog;
  final RemotePusher pusher;

  RemotePushRunner(RemotePusher pusher, FileNode fileNode, RemoteEditDialog remoteEditDialog)
  {
    this.pusher = pusher;
    this.ref = fileNode;
    this.dialog = remoteEditDialog;
  }

  @Override
  protected void execute()
  {
    pusher.updateRemote(ref, dialog.getNewName(), dialog.getNewUrl(), dialog.isUpdateExisting());
  }
}
