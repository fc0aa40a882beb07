/*
 * Offers the backout of a chosen revision for the context's repository: the action is enabled
 * whenever a repository is present, and perform casts it to a RepositoryGraph, stops if
 * OperationApplicability excludes it, and then opens a BackoutDialog. The dialog's task runs a
 * BackoutOperation for the revision the dialog reports, inside the progress dialog and under the
 * backout label.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Reverts a revision of the selected repository: the user picks the revision, which is then
 * backed out onto the working copy.
 */
public final class RevertAction extends MenuAction {

  private final HgContextSourceFactory revisionResolver;
  private final ChooserServices services;
  private final UiContext prompts;

  public RevertAction(@NotNull MenuContext menu, @NotNull HgContextSourceFactory revisionResolver, @NotNull ChooserServices services,
                      @NotNull UiContext prompts, @NotNull ActionCallback callback) {
    super(menu, callback);
    this.revisionResolver = revisionResolver;
    this.services = services;
    this.prompts = prompts;
    updateState();
  }

  @Override
  protected boolean isEnabled(@NotNull ActionContext context) {
    return context.getRepository() != null;
  }

  @Override
  protected void perform(@NotNull Object context) {
    // isEnabled admits only contexts with a repository, so the value is expected to be non-null
    // here; the cast requires it to be a RepositoryGraph.
    final RepositoryGraph graph = (RepositoryGraph) Assertions.notNull(((MenuContext) context).getRepository());
    if (OperationApplicability.isExcluded(graph, actionCallback)) {
      return;
    }
    final BackoutDialog dialog = new BackoutDialog(graph.createNode(), services, prompts, revisionResolver.createView(graph),
                                                   actionCallback.getDialogParent());
    dialog.open(new Task() {
      @Override
      protected void run() {
        actionCallback.getProgressDialog().run(new BackoutOperation(graph, dialog.getRevision()),
                                               new TaskName(CommandLabels.getBackoutLabel()));
      }
    });
  }
}
