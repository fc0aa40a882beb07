/*
 * Adds an environment factory and a node listener to a branch view model. The session argument
 * goes to the superclass, while getSession returns the treeSelectionListener argument.
 */
package norterex;

public final class ClientSession extends BranchViewModel {
  private final ExtendedClientEnvironmentFactory context;
  private final NodeListener session;

  public ClientSession(ExtendedClientEnvironmentFactory context, LastChangedProvider session, BackgroundContext treeView, RepoSettings treeHolder, Preferences treeLoader, ViewRefresher treeUI, NodeListener treeSelectionListener) {
    super(treeView, treeHolder, treeLoader, treeUI, session);
    this.context = context;
    this.session = treeSelectionListener;
  }

  public ExtendedClientEnvironmentFactory getContext() {
    return this.context;
  }

  public NodeListener getSession() {
    return this.session;
  }
}
