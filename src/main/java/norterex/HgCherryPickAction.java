/*
 * Offers cherry-picking for the repository of a menu context. The action is enabled only when the
 * context has a repository. Performing it checks the graph with OperationApplicability, then opens
 * a CherryPickDialog that starts a CherryPickStartTask. Separately, startCherryPick resumes a
 * cherry-pick already in progress through a continue/abort page and reports whether it opened one.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class HgCherryPickAction extends MenuAction {

  private final HgContextSourceFactory commitViewFactory;

  private final ChooserServices services;
  private final UiContext uiContext;

  public static boolean startCherryPick(@NotNull RepositoryRoot repo,
                                        @NotNull ActionCallback callback) {
    RepositoryState state = repo.getState();
    // Only a repository in the cherry-picking state gets the page; any other state returns false
    // so the caller can go on otherwise.
    if  (state != RepositoryState.CHERRY_PICKING) return false;

    String name = "Cherry-Pick";
    ContinueAbortPage page =
      new ContinueAbortPage(name, CherryPickTextsBase.getWindowTitle(), !repo.isDirty(), callback.getDialogParent());

    page.open(new CherryPickJob(page, repo, callback));

    return true;
  }

  public HgCherryPickAction(@NotNull MenuContext menu, @NotNull HgContextSourceFactory commitViewFactory, @NotNull ChooserServices services, @NotNull UiContext uiContext,
                           @NotNull ActionCallback callback) {
    super(menu, callback);

    this.commitViewFactory = commitViewFactory;
    this.services = services;
    this.uiContext = uiContext;

    updateState();
  }

  protected boolean isEnabledFor(@NotNull MenuContext menu) {
    return menu.getRepository() != null;
  }

  protected void cherryPick(@NotNull MenuContext menu) {
    RepositoryGraph graph = (RepositoryGraph) Assertions.notNull(menu.getRepository());

    RepositoryGraphNode dialogCtx = graph.createNode();
    DialogParent callback = actionCallback.getDialogParent();

    // When the graph is excluded from this operation, no dialog opens; the node and dialog parent
    // fetched above then go unused.
    if (OperationApplicability.isExcluded(graph, actionCallback)) {
      return;
    }

    CherryPickDialog dialog = new CherryPickDialog(dialogCtx, services, uiContext, commitViewFactory.createView(graph), callback);
    dialog.open(new CherryPickStartTask(this, dialog, graph));
  }

  /**********************************************************************************************
   * Callbacks
   **********************************************************************************************/


  @Override
  protected boolean isEnabled(@NotNull ActionContext menu) {
    // Both callbacks cast the context to MenuContext, so any other context type throws
    // ClassCastException here or in perform.
    return isEnabledFor((MenuContext) menu);
  }

  @Override
  protected void perform(@NotNull Object objectContext) {
    cherryPick((MenuContext) objectContext);
  }
}
