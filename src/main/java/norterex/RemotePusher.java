/*
 * Adds a remote or changes an existing remote's URL. pushBranches opens a RemoteEditDialog whose
 * task, RemotePushRunner, calls updateRemote. updateRemote stores the name and URL in package
 * fields and enqueues a RemoteUrlUpdater, which reads those fields while running and clears them
 * when done.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class RemotePusher
{
  private final RepoView remoteRepo;
  private final HostingProviders remoteSettings;
  private final ConfigManager environment;

  /**
   * Shared with RemoteUrlUpdater, which reads both and resets them to null after a completed
   * update. newRemoteUrl also seeds the URL of the next dialog.
   */
  String newRemoteName;
  String newRemoteUrl;

  public RemotePusher(@NotNull RepoView remoteRepo, @NotNull HostingProviders remoteSettings, @NotNull ConfigManager environment)
  {
    this.remoteRepo = remoteRepo;
    this.remoteSettings = remoteSettings;
    this.environment = environment;
  }

  public void pushBranches(@NotNull FileNode remoteRef)
  {
    Set existingRemotes = new HashSet();
    for (Object ex : remoteRef.getRemoteConfig().getRemotes())
    {
      ExcludedRef excluded = (ExcludedRef) ex;
      existingRemotes.add(excluded.getName());
    }
    for (Object s : remoteRef.getRemoteConfig().getRefEntries())
    {
      SymbolicRef symbolic = (SymbolicRef) s;
      existingRemotes.add(symbolic.getName());
    }

    RemoteNameInput remoteNameInput = new RemoteNameInput(remoteRef.getRemoteConfig());
    RemoteEditDialog dialog = new RemoteEditDialog(newRemoteUrl, remoteNameInput, remoteRef.getRemoteName(), remoteSettings,
        environment, remoteRepo.getRepository(), remoteRepo.getDialogParent());

    dialog.runTask(new RemotePushRunner(this, remoteRef, dialog));
  }

  final void updateRemote(FileNode remoteRef, String remoteName, String remoteUrl, boolean existing)
  {
    newRemoteName = remoteName;
    newRemoteUrl = remoteUrl;
    // Parsed before enqueueing, so the updater receives a ready RemoteUri.
    RemoteUri remoteUri = RemoteUri.parse(newRemoteUrl);

    Operation job = new RemoteUrlUpdater(this, remoteRef, existing, remoteUri);
    remoteRepo.getFileTree().enqueue(job, new TaskName(RemoteTexts.getAddRemoteName()));
  }
}
