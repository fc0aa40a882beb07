/*
 * Menu action that, for any context with a file node, passes that node to its own RemotePusher,
 * which opens the remote edit dialog.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class PushToRemoteMenuItem extends AbstractRepoAction
{
  private final RemotePusher pusher;

  public PushToRemoteMenuItem(@NotNull RepoView repoView, @NotNull HostingProviders hostingProviders, ConfigManager configManager)
  {
    super(repoView);

    pusher = new RemotePusher(repoView, hostingProviders, configManager);
  }

  @Override
  public boolean isEnabled(@NotNull ActionContext context)
  {
    return context.getFileNode() != null;
  }

  @Override
  public void perform(@NotNull ActionContext context)
  {
    // Matches isEnabled, which allows only contexts that have a file node.
    FileNode remoteRef = Assertions.requireNonNull(context.getFileNode());
    pusher.pushBranches(remoteRef);
  }
}
