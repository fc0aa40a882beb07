/*
 * Applies a remote name and URL to one repository. For an existing remote it first runs a Git
 * command against the new URL and stops if cancelled, then sets that remote's URL. Otherwise it
 * adds a new remote. Afterwards it clears the pusher's pending name and URL and, for model nodes,
 * reports an update on the root.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class RemoteUrlUpdater implements Operation<ClientEnvironmentFactory>
{
  final FileNode ref;
  final boolean existing;
  final RemoteUri remoteUri;
  final RemotePusher pusher;

  RemoteUrlUpdater(RemotePusher pusher, FileNode fileNode, boolean existing, RemoteUri remoteUri)
  {
    this.pusher = pusher;
    this.ref = fileNode;
    this.existing = existing;
    this.remoteUri = remoteUri;
  }

  @Override
  @NotNull
  public Set getRepositoryNames()
  {
    // Declares the node's path as the only repository this operation touches.
    return Collections.singleton(ref.getPath());
  }

  @Override
  public Result execute(@NotNull ClientEnvironmentFactory environmentFactory, @NotNull Output output, @NotNull OperationChangeListener listener,
                        @NotNull ProgressDisplay options, @NotNull ProgressMonitor progress) throws OperationFailedException
  {
    // try-with-resources closes the client environment after the remote command, before the pusher
    // fields are cleared.
    try (RepositoryClientEnvironment environment = environmentFactory.createClientEnvironment(ref))
    {
      if (existing)
      {
        options.setText("Verifying '" + pusher.newRemoteUrl + "'");
        RepositoryNameUtils.runGitCommand(remoteUri, environment.getRepositoryPath(), environment.getGitExecutableHolder(), environment.getConnection(), progress);

        // Cancelling during verification returns early, skipping the update and leaving the
        // pusher's fields set.
        if (progress.isCancelled())
          return null;
      }

      // Progress moves to step 1 of 2 whether or not verification ran.
      options.setProgress(1, 2);
      options.setText("Setting remote repository");

      RemoteCommand remoteSettings = environment.newRemoteCommand();
      if (existing)
        remoteSettings.setRemoteUrl(pusher.newRemoteName, remoteUri, false, output.getMode());
      else
        remoteSettings.addRemote(pusher.newRemoteName, remoteUri, output.getMode());
    }

    pusher.newRemoteName = null;
    pusher.newRemoteUrl = null;

    // Only a ModelNode can be mapped to a root, so other file nodes send no change notice.
    if (ref instanceof ModelNode)
    {
      listener.notifyChanged(((ModelNode) ref).toRoot(), ChangeKind.UPDATED, true);
    }
    return null;
  }
}
