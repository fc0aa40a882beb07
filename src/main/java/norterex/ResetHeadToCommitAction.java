/*
 * Resets HEAD to the commit of the selected branch. Visibility needs only some branch selection,
 * while enabling and performing both run findCommit. findCommit picks the remote branch when only
 * it is selected, the local branch when only that is selected, and nothing when both are. The
 * chosen commit goes to ResetDialogAction.confirmReset.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ResetHeadToCommitAction extends AbstractRepoAction {
  
  private final boolean askFirst;

  public ResetHeadToCommitAction(boolean askFirst, RepoView repository) {
    super(repository);
    this.askFirst = askFirst;
  }
  
  @Override
  public boolean isEnabled(@NotNull ActionContext target) {
    FileNode repository = target.getFileNode();
    // Without a file node there is no repository to reset.
    if (repository == null) {
      return false;
    }
    
    return findCommit(target.getSelection(true)) != null;
  }

  /**
   * Shown as soon as any branch is selected. isEnabled applies the stricter check that a target
   * commit can actually be found.
   */
  @Override
  public boolean isVisible(@NotNull ActionContext target) {
    BranchSelection selection = target.getSelection(true);
    return selection.hasLocalSelection() || selection.hasRemoteSelection();
  }

  @Override
  public void perform(@NotNull ActionContext target) {
    FileNode repository = Checks.requireNonNull(target.getFileNode());

    DialogParent parent = this.repoView.getDialogParent();
    if (!checkPreconditions(repository, ResetMessages.getHelpKey(), parent)) {
      return;
    }

    CommitId commit = findCommit(target.getSelection(true));
    // findCommit is run again here; a null result ends the action without any dialog.
    if (commit == null) {
      return;
    }

    ResetDialogAction.confirmReset(askFirst, repository, commit, false, this.repoView);
  }
  
  @Nullable
  private CommitId findCommit(BranchSelection selection) {
    GitBranchNode local = selection.getLocal();
    GitBranchNode remote = selection.getRemote();

    if (local == null) {
      if (remote == null) {
        return null;
      }
      
      return remote.getRefName();
    }

    if (remote != null) {
      return null;
    }

    // Only a local branch is selected:
    CommitId localCommit = local.getRefName();
    // For the checked-out branch with a tracked branch, the reset targets the tracked ref: HEAD on
    // main tracking origin/main resets to origin/main. Otherwise it falls back to the branch's own
    // ref.
    if (local.isHead()) {
      CommitId trackedCommit = local.getTrackedRefName();
      if (trackedCommit != null) {
        return trackedCommit;
      }
    }

    return localCommit;
  }
}
