/*
 * Enables itself only when a remote can be picked from the action context. It then hands that
 * remote's URL string to Composites.openEditor with the view's dialog parent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Menu action opening the selected remote's URL in the program the system has for it.
 */
public final class EditRemoteMenuItem extends AbstractRepoAction
{
  public EditRemoteMenuItem(@NotNull RepoView repoView)
  {
    super(repoView);
  }

  @Override
  public boolean isEnabled(@NotNull ActionContext context)
  {
    // Also requires a file node, whereas isEnabledForRemote checks only the remote selection.
    return context.getFileNode() != null && RemoteSupport.select(context, true) != null;
  }

  public boolean isEnabledForRemote(@NotNull ActionContext context)
  {
    return RemoteSupport.select(context, true) != null;
  }

  @Override
  public void perform(@NotNull ActionContext context)
  {
    LocalBranchData localBranchRef = RemoteSupport.select(context, true);
    // perform can still be reached with no remote picked, so the user gets a message and nothing
    // opens.
    if (localBranchRef == null)
    {
      context.showMessage("Select the remote to edit.");
      return;
    }

    String url = localBranchRef.getRemoteSettings().getRemoteUrl().toString();
    Composites.openEditor(url, view.getDialogParent());
  }
}
