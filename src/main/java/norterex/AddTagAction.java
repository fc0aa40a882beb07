/*
 * Offers tagging the revision selected in a history view. The action is enabled only while
 * getSelectedRevision returns a revision. Running it first asks ActionControllerBase whether the
 * repository root may be changed, and only then schedules an AddTagFactory with that revision's id
 * on the operation host.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class AddTagAction extends HistoryAction {
  private final ActionServices actionContext;

  public AddTagAction(@NotNull ViewState viewState, @NotNull ActionServices actionContext) {
    super(viewState);
    this.actionContext = actionContext;
    this.refreshState();
  }

  protected boolean canRun(@NotNull ViewState viewState) {
    return viewState.getSelectedRevision() != null;
  }

  protected void runAddTag(@NotNull ViewState viewState) {
    // notNull asserts canRun's condition rather than handling a missing revision.
    HgChangeset revision = Assertions.notNull(viewState.getSelectedRevision());
    RepositoryRoot root = viewState.getRoot();
    if (ActionControllerBase.isAllowed(root, this.actionContext.getDialogParent())) {
      OperationHost host = this.actionContext.getOperationHost();
      host.schedule(new AddTagFactory(root, "Add tag to selected revision", this.actionContext, host, revision.getRevision()));
    }
  }

  @Override
  protected boolean accepts(@NotNull GenericNode node) {
    return this.canRun((ViewState)node);
  }

  @Override
  protected void runAction(@NotNull Object node) {
    this.runAddTag((ViewState)node);
  }
}
