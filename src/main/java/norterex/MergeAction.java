/*
 * Menu action, enabled only when the menu context has a repository, that opens the merge dialog
 * and hands it a MergeStartTask. isEnabled and perform cast their generic arguments to MenuContext
 * and delegate to isEnabledFor and merge. Before the dialog opens, merge returns early for
 * excluded repositories and works out one other head to offer as the default target.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class MergeAction extends MenuAction {

  private final HgContextSourceFactory revisionResolver;

  private final UiContext prompts;
  private final ChooserServices options;

  /**
   * Returns false without showing anything unless the root's state is MERGING. In that case it
   * shows the message to the callback's dialog parent and returns true.
   */
  public static boolean warnMergeInProgress(@NotNull RepositoryRoot repo,
                                            @NotNull ActionCallback callback) {
    RepositoryState state = repo.getState();
    if (state != RepositoryState.MERGING) return false;

    Dialogs.showMessage("shMergeInProgress", MergeTextsBase.getWindowTitle(),
                 "There is currently a Merge in progress.",
                 "You have to finish the Merge before you can continue.",
                 false, callback.getDialogParent());

    return true;
  }

  public MergeAction(@NotNull MenuContext menu, @NotNull HgContextSourceFactory revisionResolver, @NotNull ChooserServices services,
                     @NotNull UiContext prompts, @NotNull ActionCallback callback) {
    super(menu, callback);

    this.revisionResolver = revisionResolver;

    this.options = services;
    this.prompts = prompts;

    updateState();
  }

  protected boolean isEnabledFor(@NotNull MenuContext menu) {
    return menu.getRepository() != null;
  }

  protected void merge(@NotNull MenuContext menu) {
    RepositoryGraph graph = (RepositoryGraph) Assertions.notNull(menu.getRepository());

    if (OperationApplicability.isExcluded(graph, actionCallback)) {
      return;
    }
    DialogParent callback = actionCallback.getDialogParent();

    RepositoryGraphNode dialogCtx = graph.createNode();

    Collection<CommitId> heads = graph.getHeads();
    List<CommitId> otherHeads = new ArrayList<CommitId>(heads);
    CommitId otherHead = null;

    // A default is offered only when there are exactly two heads. For example, heads {A, B} with
    // head commit A leave [B], so B becomes otherHead. If the head commit is not among the two,
    // both remain and otherHead stays null, as it also does with one head or three.
    if (otherHeads.size() == 2) {
      otherHeads.remove(graph.getHeadCommit());
      if (otherHeads.size() == 1) otherHead = otherHeads.get(0);
    }

    MergeDialog dialog = new MergeDialog(dialogCtx, otherHead, options, prompts, revisionResolver.createView(graph), callback);
    dialog.open(new MergeStartTask(this, dialog, graph));
  }

  /**********************************************************************************************
   * Callbacks
   **********************************************************************************************/

  @Override
  protected boolean isEnabled(@NotNull ActionContext menu) {
    return isEnabledFor((MenuContext) menu);
  }

  @Override
  protected void perform(@NotNull Object objectContext) {
    merge((MenuContext) objectContext);
  }
}
