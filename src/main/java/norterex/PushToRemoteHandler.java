/*
 * Handles the Push and Push To actions for branch selections. perform either pushes directly
 * through PushBranchesTask or asks for a target remote, then calls pushSelection. pushSelection
 * picks the refs to push (local branches, else remote branches, else HEAD's branch) and hands them
 * to a fresh PushSession, using the tracking state from PushOptions as push flags.
 * pushToOtherRemote filters the remotes, opens PushToRemoteAction, and lets PushToRemoteTask run
 * the mirror job on OK.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PushToRemoteHandler extends AbstractRepoAction
{
  /**
   * Supplies the push options, ref finder and tracking state for every PushSession this handler
   * creates.
   */
  private final PushOptions remoteSource;
  /**
   * One pusher, built once, shared by all sessions this handler creates.
   */
  private final RemotePusher remotePusher;

  public PushToRemoteHandler(@NotNull PushOptions repositoryView, @NotNull RepoView repoView, @NotNull HostingProviders hostingProviders, ConfigManager configManager)
  {
    super(repoView);

    this.remoteSource = repositoryView;
    remotePusher = new RemotePusher(repoView, hostingProviders, configManager);
  }

  @Override
  public boolean isEnabled(@NotNull ActionContext context)
  {
    BranchSelection selection = selectionOf(context);
    // With exactly one local branch selected, that ref must resolve. Any other selection only
    // needs a file node.
    if (selection.hasLocalBranches() && selection.hasSingleRef())
      return selection.getSingleRef() != null;

    return context.getFileNode() != null;
  }

  /**
   * Push To: the selected branches, or HEAD's branch, go to the remote chosen in a dialog; the
   * branches of one remote alone are offered to another remote.
   */
  @Override
  public void perform(@NotNull ActionContext context)
  {
    BranchSelection selection = selectionOf(context);
    FileNode fileNode = context.getFileNode();
    // A null file node gives an empty list, which routes to the direct push below.
    List remotes = fileNode != null ? RemoteSupport.findRemotes(fileNode.getRemoteConfig(), false) : Collections.emptyList();
    // Direct push when there is no remote to choose, or when only remote branches are selected.
    // For example, two remote branches and no local ones skip the dialog.
    if (remotes.isEmpty() || (!selection.hasLocalBranches() && selection.hasRemoteBranches()))
    {
      push(context);
      return;
    }
    RemoteChoiceDialog dialog = new RemoteChoiceDialog("sgPushTo", PushTexts.getPushToName(), PushTexts.getPushToRepoDescription(),
        PushTexts.getPushActionName(), remotes, RemoteSupport.selectName(context), false, false, view.getDialogParent());
    // The callback reads the dialog's remote after it closes. A cancelled dialog or an unset
    // remote pushes nothing.
    dialog.open(option ->
    {
      LocalBranchData remote = dialog.getRemote();
      // fileNode is non-null here, because a null node produced an empty remote list and returned
      // above.
      if (option == AbstractDialog.OK && remote != null)
        pushSelection(fileNode, selection, remote.getName());
    });
  }

  /** Push: the selection goes to its own remotes. */
  void push(@NotNull ActionContext context)
  {
    BranchSelection selectionOf = selectionOf(context);
    // The whole selection goes to PushBranchesTask with no target remote chosen here.
    new PushBranchesTask(this, context.getFileNode(), view, selectionOf).execute();
  }

  public boolean isEnabledForRemote(@NotNull ActionContext context)
  {
    BranchSelection selection = selectionOf(context);
    // With nothing selected and no upstream, only an SVN working copy root enables the action.
    // Every other case falls back to isEnabled.
    if (!selection.hasLocalBranches() && !selection.hasRemoteBranches() && selection.getUpstream() == null)
    {
      FileNode rootNode = context.getFileNode();
      return rootNode != null && rootNode.isSvnWorkingCopy();
    }

    return isEnabled(context);
  }

  @NotNull
  private BranchSelection selectionOf(@NotNull ActionContext context)
  {
    return context.getSelection(true);
  }

  @NotNull
  private PushSession createPushSession()
  {
    // A new session per push, so nothing carries over between pushes.
    return new PushSession(remoteSource.getPushOptions(), view, remotePusher, remoteSource.getRefFinder());
  }

  void pushSelection(@NotNull FileNode fileNode, @NotNull BranchSelection localBranchRefs)
  {
    pushSelection(fileNode, localBranchRefs, null);
  }

  /**
   * @param target the remote to push to; null for each branch's own remote
   */
  void pushSelection(@NotNull FileNode fileNode, @NotNull BranchSelection localBranchRefs, @Nullable String target)
  {
    PushSession pushSession = createPushSession();
    // The node's tracking state is passed as the push flags for whichever branch list is pushed
    // below.
    boolean pushFlags = remoteSource.getTrackingState(fileNode);

    // Local branches win: if both kinds are selected, the remote branches are not pushed.
    if (localBranchRefs.hasLocalBranches())
    {
      List localBranchNames = RefLists.collectRefs((Collection) localBranchRefs.getLocalBranches());

      pushSession.push(fileNode, localBranchNames, false, pushFlags, target);
    }
    else if (localBranchRefs.hasRemoteBranches())
    {
      List localBranchNames = RefLists.collectRefs((Collection) localBranchRefs.getRemoteBranches());

      pushSession.push(fileNode, localBranchNames, false, pushFlags, target);
    }
    else
    {
      DialogParent parentDialog = view.getDialogParent();
      GitRef headBranch = fileNode.getHeadBranch();

      // A detached HEAD has no branch to push, so the user is told and no session push happens.
      if (headBranch == null)
      {
        Dialogs.showMessage("sgPushToHeadDoesNotPointToABranch", PushTexts.getPushMenuName(), "HEAD does not point to a branch.",
            "You have to create a branch for the current commit first.", false, parentDialog);
        return;
      }

      List localBranchNames = Collections.singletonList(headBranch);
      pushSession.push(fileNode, localBranchNames, false, pushFlags, target);
    }
  }

  void pushToOtherRemote(@NotNull FileNode fileNode, @NotNull LocalBranchData localBranchRef)
  {
    DialogParent parent = view.getDialogParent();
    List remotes = RemoteSupport.findRemotes(fileNode.getRemoteConfig(), false);
    // A remote survives only if isReadOnly is true and its name differs from the source remote.
    // For example, with remotes a (read-only) and b (not) and source a, none remain.
    for (Iterator it = remotes.iterator(); it.hasNext(); )
    {
      LocalBranchData baseRef = (LocalBranchData) it.next();

      // only other remotes remain as push targets
      if (!baseRef.isReadOnly() || baseRef.getRemoteName().equals(localBranchRef.getRemoteName()))
        it.remove();
    }

    // An empty list means no target to offer, so a message replaces the dialog.
    if (remotes.isEmpty())
    {
      Dialogs.showMessage("sgPushToNoMoreGitRemoteFound", PushTexts.getPushToName(), "No more Git remote found.",
          "There is no other Git-remote to which branches of the selected remote could be pushed.", false, parent);

      return;
    }

    // Force push is offered only when the current push options already allow force. The dialog's
    // OK result is handled by PushToRemoteTask.
    PushToRemoteAction dialog = new PushToRemoteAction(localBranchRef.getRemote(), remotes,
        remoteSource.getPushOptions().isForce(), view.getDialogParent());
    dialog.open(new PushToRemoteTask(this, dialog, localBranchRef, fileNode, parent));
  }
}
