/*
 * Switches the working directory to the single selected branch, branch head or bookmark. canSwitch
 * decides the enabled state and hasChanges the visibility. switchTo picks the revision and asks
 * through ForceOptionDialog whether to throw away local changes. SwitchBranchHandler then
 * schedules a CheckRefOperation. setText is overridden as a no-op, so only the constructor's
 * super.setText call sets the label.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SwitchBranchAction extends SelectionAction {
  public static boolean canSwitch(@NotNull BrowserState state) {
    BranchNode branch = state.getSingleBranch();
    RemoteBranchNode head = state.getSingleBranchHead();
    RefNode bookmark = state.getSingleBookmark();
    // A branch or head with no bookmark gives true, even when both a branch and a head are
    // selected. A bookmark alone gives true only when it is not local. A bookmark mixed with a
    // branch or head, or an empty selection, gives false.
    if((branch != null || head != null) && bookmark == null) {
      return true;
    } else if(bookmark != null && (branch == null && head == null)) {
      return !bookmark.isLocal();
    } else {
      return false;
    }
  }

  public static boolean hasChanges(@NotNull BrowserState state) {
    // Visible whenever any branch, head or bookmark is present, even if canSwitch would refuse it.
    return state.hasBranches() || state.hasBranchHeads() || state.hasBookmarks();
  }

  public static void switchTo(@NotNull BrowserState state, @NotNull OperationHost operationHost, @NotNull DialogParent parent) {
    RepositoryHandle repository = (RepositoryHandle) state.getRepository();
    if(repository == null) {
      return;
    }

    BranchNode branch = state.getSingleBranch();
    RefNode head = state.getSingleBranchHead();
    BookmarkItem bookmark = state.getSingleBookmark();
    GitRevision ref;
    // Precedence is branch, then head, then bookmark; with none selected it returns without a
    // dialog.
    if(branch != null) {
      ref = branch.getRef();
    } else if(head != null) {
      ref = head.getRef();
    } else {
      if(bookmark == null) {
        return;
      }

      ref = bookmark.getRef();
    }

    // branch == null is passed as isBookmark, so only a branch selection produces the "branch"
    // wording.
    ForceOptionDialog dialog = ForceOptionDialog.createSwitch(ref, branch == null, parent);
    dialog.show(new SwitchBranchHandler(dialog, operationHost, repository, ref));
  }

  public SwitchBranchAction(@NotNull ActionContext selection, @NotNull ActionOptions options) {
    super(selection, options);
    this.updateState();
    // Goes through super because this class's setText ignores its argument.
    super.setText(Messages.actionLabel("Switch"));
  }

  // keeps the label set in the constructor
  @Override
  public void setText(String text) {
  }

  protected boolean isEnabled(@NotNull ActionContext node) {
    return canSwitch(node.getBrowserState());
  }

  protected boolean isVisible(@NotNull ActionContext node) {
    return hasChanges(node.getBrowserState());
  }

  protected void doSwitch(@NotNull ActionContext selection) {
    switchTo(selection.getBrowserState(), this.context.getHost(), this.context.getDialogParent());
  }

  @Override
  protected boolean isEnabledFor(@NotNull GenericNode node) {
    return this.isEnabled((ActionContext)node);
  }

  @Override
  protected boolean isVisibleFor(@NotNull Object object) {
    return this.isVisible((ActionContext)object);
  }

  @Override
  protected void execute(@NotNull Object object) {
    this.doSwitch((ActionContext)object);
  }
}
