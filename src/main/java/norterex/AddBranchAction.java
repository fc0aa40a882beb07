/*
 * Context action that adds a Mercurial branch to the selected repository graph. The overridden
 * isApplicable, isEnabled and perform each cast their argument to ActionContext and forward it to
 * the add-branch method with the same role. Running the action first asks for confirmation, then
 * schedules an AddBranchTask, which opens the name dialog.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class AddBranchAction extends ContextAction {

  public AddBranchAction(@NotNull ActionContext context, @NotNull ActionEnvironment environment) {
    super(context, environment);
    if (context == null) { reject(0); }
    if (environment == null) { reject(1); }
    init();
  }

  /**
   * Determines whether the action applies to the given context.
   */
  protected boolean isAddBranchApplicable(@NotNull ActionContext context) {
    if (context == null) { reject(2); }
    // Applicable only when the context has a graph; runAddBranch relies on this when it asserts
    // that the graph is not null.
    return context.getGraph() != null;
  }

  /**
   * Determines whether the action is enabled for the given context.
   */
  protected boolean isAddBranchEnabled(@NotNull ActionContext context) {
    if (context == null) { reject(3); }
    BrowserState state = context.getBrowserState();
    // False only when the head is detached and there are no uncommitted changes. A detached head
    // with changes gives true, and an attached head gives true either way.
    return !state.isHeadDetached() || state.hasUncommittedChanges();
  }

  /**
   * Runs actual add-branch action.
   */
  protected void runAddBranch(@NotNull ActionContext context) {
    if (context == null) { reject(4); }
    RepositoryGraph graph = Assertions.assertNotNull(context.getGraph());
    // A declined confirmation ends the action before anything is scheduled.
    if (!confirmAddBranch(graph, environment.getDialogParent()))
      return;
    OperationHost host = environment.getHost();
    host.schedule(new AddBranchTask(graph, host, environment.getDialogParent()));
  }

  /**
   * Mercurial branches are permanent and global, so adding one is confirmed first, unless the user
   * chose not to be asked again.
   */
  private static boolean confirmAddBranch(@NotNull RepositoryGraph graph, @NotNull DialogParent parent) {
    return Dialogs.confirmUnlessHidden("sgHgAddBranch", "Add Branch",
        "Branches are permanent and global in Mercurial. Add a branch anyway?",
        "To mark a line of development only locally, use a bookmark instead.",
        "Add Branch", null, "hg.addBranch.confirm", parent);
  }

  @Override
  protected boolean isApplicable(@NotNull GenericNode node) { return isAddBranchApplicable((ActionContext)node); }

  @Override
  protected boolean isEnabled(@NotNull Object o) { return isAddBranchEnabled((ActionContext)o); }

  @Override
  protected void perform(@NotNull Object o) { runAddBranch((ActionContext)o); }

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
