/*
 * Decides before a push whether tracking should be set up. configureTracking filters the selection
 * to branches without tracking and splits them into branches lacking a remote branch and local
 * branches needing an SVN confirmation. It then marks tracking configured, asks through a
 * ChoiceDialog, or moves straight to the confirmation. Answers land in trackingConfigured and
 * trackingDeclined. Each path shown ends by running waitTask or by opening a dialog whose callback
 * receives it.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class TrackingConfigurer
{
  private final RepositoryConfig repositoryState;

  /**
   * Reset to false at the start of configureTracking. It is set true here only in the pushFlags
   * branch; ConfigureTrackingCallback also receives this object.
   */
  boolean trackingConfigured;
  /**
   * Written by TrackingCallback: false for Push onto Existing, true for Push as New.
   */
  boolean trackingDeclined;

  public static boolean hasRemoteTracking(@NotNull GitRef branchName, @NotNull RepositoryConfig repositoryState)
  {
    // Non-branch refs count as untracked. A branch is tracked when resolvePushTargets gives a pair
    // whose first list is non-empty.
    ControlPair pushRemotes = !branchName.isBranch() ? null :
        repositoryState.resolvePushTargets(branchName, null, true, true);

    return pushRemotes != null && ((List) pushRemotes.first).size() > 0;
  }

  public TrackingConfigurer(RepositoryConfig repositoryState)
  {
    this.repositoryState = repositoryState;
  }

  public boolean isTrackingConfigured()
  {
    return trackingConfigured;
  }

  public boolean isTrackingDeclined()
  {
    return trackingDeclined;
  }

  public void configureTracking(@NotNull List selectedRefs, @NotNull RefTarget repositoryView, boolean pushFlags,
                                DialogParent monitor, Runnable waitTask)
  {
    trackingConfigured = false;

    // True when the push target is a SymbolicRef. It decides below whether an untracked local
    // branch needs confirmation instead of tracking.
    boolean noRemote = repositoryView instanceof SymbolicRef;

    Set branchesWithoutTracking = new HashSet();
    for (Object selectedRef : selectedRefs)
    {
      GitRef selectedBranch = (GitRef) selectedRef;

      // Only branches and HEAD are considered; other refs are skipped.
      if (!selectedBranch.isBranch() && !selectedBranch.isHead()) continue;

      RefInfo entry = repositoryState.findEntry(selectedBranch);
      // A ref whose config entry already has a symbolic ref is not treated as untracked.
      if (entry != null && entry.getSymbolicRef() != null) continue;

      // For an ExcludedRef target, any configured push remote or push refspec counts as tracking.
      if (repositoryView instanceof ExcludedRef && hasExcludedTracking(selectedBranch, (ExcludedRef) repositoryView, repositoryState))
        continue;

      if (hasRemoteTracking(selectedBranch, repositoryState))
        continue;

      branchesWithoutTracking.add(selectedBranch);
    }

    Set branches = new HashSet();
    Set localBranchesToConfirm = new HashSet();

    for (Object aBranchesWithoutTracking : branchesWithoutTracking)
    {
      GitRef branchName = (GitRef) aBranchesWithoutTracking;

      RefState localBranch = RefStateFactory.forRef(branchName, repositoryState.getRefStore());

      // For a non-SymbolicRef target, or a branch without ref state, the branch needs tracking
      // unless a remote branch already exists. With a SymbolicRef target and a local ref state,
      // the branch instead waits for confirmation, and non-local states are dropped.
      if (!noRemote || localBranch == null)
      {
        if (!repositoryState.hasRemoteBranch(branchName))
          branches.add(branchName);
      }
      else if (localBranch.isLocal())
        localBranchesToConfirm.add(branchName);
    }

    // Nothing needs tracking, so only the local-branch confirmation remains, which runs waitTask
    // itself when that set is empty.
    if (branches.isEmpty())
    {
      confirmPushLocalBranches(localBranchesToConfirm, monitor, waitTask);
      return;
    }

    // When the push sets the upstreams itself, tracking is marked configured without asking.
    if (pushFlags)
    {
      trackingConfigured = true;
      confirmPushLocalBranches(localBranchesToConfirm, monitor, waitTask);
      return;
    }

    String label;
    String message;
    String description;
    // The label picks the dialog id, sgPushTrackingConfigureSingle or ...Multiple, and the
    // wording. A single branch is named in the message.
    if (branches.size() == 1)
    {
      GitRef selectedBranch = (GitRef) branches.iterator().next();

      label = "Single";
      message = "Do you want to configure tracking for '" + selectedBranch.getBranchName() + "' branch?";
      description = "For your current branch tracking (its corresponding remote branch) has not been configured yet. Configuring tracking will keep your local branches in sync with the remote branches.";
    }
    else
    {
      label = "Multiple";
      message = "Do you want to configure tracking for the selected branches?";
      description = "You have selected at least one local branch for which tracking (its corresponding remote branch) has not been configured yet. Configuring tracking will keep your local branches in sync with the remote branches.";
    }

    ChoiceDialog dialog = new ChoiceDialog("sgPushTrackingConfigure" + label, PushTexts.getPushMenuName(), message,
        description, "Configure", "Skip", true, false, monitor);

    // The callback also gets the local branches and waitTask, so the confirmation can follow the
    // tracking answer.
    dialog.open(new ConfigureTrackingCallback(this, localBranchesToConfirm, monitor, waitTask));
  }

  void confirmPushLocalBranches(Set localBranchesToConfirm, DialogParent monitor, Runnable waitTask)
  {
    // With nothing to confirm, waitTask runs at once and no dialog opens.
    if (localBranchesToConfirm.isEmpty())
    {
      waitTask.run();
      return;
    }

    ChoiceDialog dialog = new ChoiceDialog("shPushTrackingLocalSvnBranches", PushTexts.getPushMenuName(),
        "Do you want to push local branches as new SVN branches?",
        "You are going to push local branches back to the SVN repository. These branches may either be pushed as new branches or onto their existing SVN counterparts (recommended in most cases).",
        "Push onto Existing", "Push as New", true, true, monitor);

    // TrackingCallback records the answer and then resumes through waitTask.
    dialog.open(new TrackingCallback(this, waitTask));
  }

  private static boolean hasExcludedTracking(GitRef branchName, ExcludedRef remote, RepositoryConfig entry)
  {
    ExcludedRef defaultPushRemote = entry.getDefaultPushRemote();
    BranchEntry branchEntry = entry.findBranchEntry(branchName);

    ExcludedRef branchPushRemote = branchEntry == null ? null : branchEntry.getPushRemote();
    ExcludedRef branchTrackingRemote = branchEntry == null ? null : branchEntry.getTrackingRemote();

    // A branch push remote or a default push remote counts as tracking before any refspec is
    // checked. Otherwise the branch's tracking remote is used, falling back to the target. For
    // example, no tracking remote and a target with one push refspec gives true.
    if (branchPushRemote != null) return true;
    if (defaultPushRemote != null) return true;

    return (branchTrackingRemote != null ? branchTrackingRemote : remote).getPushRefSpecs().size() > 0;
  }
}
