package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Rebase {@link GraphSelectionAction action}.
 */
public final class RebaseAction extends GraphSelectionAction<GraphSelection> {

  ////...................................................................fields

  final ChooserServices repositories;
  final UiContext uiContext;
  final boolean interactive;

  ////................................................... rebase in progress

  /**
   * Runs continuation dialog of an in-progress rebase.
   * Has no effect if repository is not in rebasing-state.
   *
   * @param root the repository whose state is inspected
   * @param site the site whose dialog parent and host are used
   * @return <code>true</code> if the repository is in rebasing-state
   */
  public static boolean startRebase(@NotNull RepositoryRoot root, @NotNull OperationSite site) {
    if (root.getState() != RepositoryState.REBASING)
      return false;

    // The continue option is offered only when the working tree is not dirty.
    ContinueAbortPage choice = new ContinueAbortPage("Rebase", RebaseTexts.getRebaseName(), !root.isDirty(), site.getDialogParent());
    choice.open(new RebaseTask(choice, root, site));

    return true;
  }

  ////.................................................................instance

  public RebaseAction(boolean interactive, //
      @NotNull GraphSelection selection, //
      @NotNull ChooserServices repositories, //
      @NotNull UiContext uiContext, //
      @NotNull OperationSite site) {

    super(selection, site);

    this.interactive = interactive;
    this.repositories = repositories;
    this.uiContext = uiContext;

    initialize();
  }

  ////////////////////////////////////////////////////////////////////////////////
  // public
  ////////////////////////////////////////////////////////////////////////////////

  @Override
  protected boolean hasTarget(@NotNull GraphSelection selection) {
    return selection.getSelectedGraph() != null;
  }

  @Override
  protected boolean isDisabled(@NotNull GraphSelection selection) {
    return false;
  }

  @Override
  protected void performRebase(@NotNull GraphSelection selection) {
    // hasTarget guarantees that a graph is selected before the action is enabled.
    RepositoryGraph graph = (RepositoryGraph) Assertions.requireNonNull(selection.getSelectedGraph());

    // Excluded repositories end silently with no message.
    if (OperationApplicability.isExcluded(graph, site))
      return;

    // The rebase applicability check runs first; the starter is scheduled only from the callback.
    GraphSelectionAction.perform(graph, Collections.singleton(HistoryOperation.REBASE), RebaseTexts.getRebaseName(), site, () -> {
      OperationHost host = site.getHost();
      host.schedule(new RebaseStarter(this, graph, host));
    });
  }

}
