/*
 * Closes a Mercurial branch, or one head of it, taken from the browser's single selected branch
 * node. The action applies when that branch has at least one head. It is enabled unless the head
 * is detached with no branches. Performing it asks for confirmation before handing the target
 * commit to a CloseBranchCallback. With closeAll the action is bound to the Delete key and keeps
 * that binding.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.SWT;

public final class HgCloseBranchAction extends ContextAction {

  public static boolean hasBranchHeads(BrowserState state) {
    BranchNode branchNode = state.getSingleBranch();
    return (branchNode != null && branchNode.getBranch().getHeads().size() > 0);
  }

  public static void closeBranch(BrowserState state, OperationHost host, DialogParent parent) {
    RootedRepository repository = state.getRepository();
    BranchNode branchNode = Assertions.assertNotNull(state.getSingleBranch());
    BranchInfo branch = branchNode.getBranch();
    CommitId upstream = branchNode.getUpstream();
    Integer position = branchNode.getPosition();
    List heads = branch.getHeads();
    // A single head closes the whole branch, and any upstream of the node must be that head. With
    // several heads only the node's upstream head can be closed, labelled by its position; for
    // example, two heads with the upstream at position 3 give "head revision 3".
    Assertions.assertTrue(heads.size() > 0);
    CommitId target;
    String label;
    if (heads.size() == 1) {
      target = ((BranchHead) heads.get(0)).getCommit();
      label = "branch '" + branch.getRef().getName() + "'";
      Assertions.assertTrue(upstream == null || upstream == target);
    } else {
      // With several heads and no upstream, closing is refused with a message and no confirmation
      // opens.
      if (upstream == null) {
        Dialogs.showMessage("shBranchCloseCantCloseWithMultipleHeads", Messages.getTitle(), "You can't close a branch consisting of multiple heads.", "Instead of closing an entire branch, go to the Log and close individual heads there.", false, parent);
        return;
      }
      target = upstream;
      label = "head revision " + position;
    }

    // The close itself runs only through the callback, once the user confirms in this dialog.
    new ConfirmDialog(
        "shBranchCloseConfirm",
        Messages.getTitle(),
        "Do you want to close " + label + "?",
        "Mercurial branches are not deleted, but closed.\n\nTo reopen a closed branch switch to this branch and commit.",
        "Close Branch",
        false,
        parent
    )
       .open(new CloseBranchCallback(host, repository, target));
  }

  private final boolean closeAll;

  public HgCloseBranchAction(@NotNull ActionContext context, @NotNull ActionEnvironment environment, boolean closeAll) {
    super(context, environment);
    if (context == null) { reject(0); }
    if (environment == null) { reject(1); }
    this.closeAll = closeAll;
    init();
    if (closeAll) {
      // Calls the superclass directly, because the override below drops every filter when closeAll
      // is set; this way Delete is the binding that stays.
      super.setFilter(KeystrokeBinding.of(0, SWT.DEL));
    }
  }

  @Override
  public void setFilter(@Nullable KeystrokeBinding filter) {
    // Filters set after construction are ignored for closeAll, so the Delete binding from the
    // constructor is kept.
    if (closeAll) {
      return;
    }
    super.setFilter(filter);
  }

  /**
   * Determines whether the action applies to the given context.
   */
  protected boolean isCloseApplicable(@NotNull ActionContext context) {
    if (context == null) { reject(2); }
    return hasBranchHeads(context.getBrowserState());
  }

  /**
   * Determines whether the action is enabled for the given context.
   */
  protected boolean isCloseEnabled(@NotNull ActionContext context) {
    if (context == null) { reject(3); }
    BrowserState state = context.getBrowserState();
    // Disabled only when the head is detached and there are no branches at the same time.
    return !state.isHeadDetached() || state.hasBranches();
  }

  /**
   * Runs actual close action.
   */
  protected void runClose(@NotNull ActionContext context) {
    if (context == null) { reject(4); }
    closeBranch(context.getBrowserState(), environment.getHost(), environment.getDialogParent());
  }

  @Override
  protected boolean isApplicable(@NotNull GenericNode node) { return isCloseApplicable((ActionContext)node); }

  @Override
  protected boolean isEnabled(@NotNull Object o) { return isCloseEnabled((ActionContext)o); }

  @Override
  protected void perform(@NotNull Object o) { runClose((ActionContext)o); }

  /**
   * Throws an IllegalArgumentException for the null checks above; the number passed in selects the
   * argument text of the message.
   */
  private static void reject(int i) {
    Object[] args = new Object[1];
    switch (i) {
      default:
        args[0] = "0";
        break;
      case 1:
        args[0] = "1";
    }
    String message = String.format("Argument %s for @NotNull parameter must not be null", args);
    throw new IllegalArgumentException(message);
  }

}
