/*
 * Context action that applies a shelf to a repository graph, with a submenu that lists every shelf
 * by name. Applying takes the single selected shelf, or else the first one, then asks how to
 * proceed. If the graph is already mid-unshelve, confirmUnshelve offers continue or abort;
 * otherwise a choice dialog offers apply or apply-and-drop. Each answer goes to a callback that
 * schedules the matching task on the environment's host.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UnshelveAction extends ContextAction {

  /**
   * At least one of canContinue and canAbort must be true. If only continue is possible, a confirm
   * dialog schedules UnshelveTask; if only abort is possible, one schedules MarkRevisionOperation.
   * If both are possible, a two-choice dialog's callback schedules either.
   */
  public static void confirmUnshelve(boolean canContinue, boolean canAbort, @NotNull RootedRepository repository, @NotNull ActionEnvironment env) {
    if (repository == null) { reject(0); }
    if (env == null) { reject(1); }
    Assertions.assertTrue(canContinue || canAbort);

    if (!canAbort) {
      new ConfirmDialog(
          "shUnshelveProceed",
          StashTexts.getApplyStashName(),
          "Do you want to proceed with unshelving?",
          "There is currently an 'Unshelve'-operation in progress.",
          "Continue",
          false,
          env.getDialogParent()
      )
         .open(new ProceedUnshelveCallback(env, repository));
        return;
    }
    if (!canContinue) {
      new ConfirmDialog(
          "shUnshelveAbort",
          StashTexts.getApplyStashName(),
          "Do you want to abort unshelving?",
          "There is currently an 'Unshelve'-operation in progress.",
          "Abort",
          true,
          env.getDialogParent()
      )
         .open(new AbortUnshelveCallback(env, repository));
        return;
    }
    new ChoiceDialog(
        "shUnshelveProceedOrAbort",
        StashTexts.getApplyStashName(),
        "How to proceed with unshelving?",
        "You may continue or abort the current 'Unshelve'-operation.",
        "Continue",
        "Abort",
        true,
        false,
        env.getDialogParent()
    )
        .open(new UnshelveProceedOrAbortCallback(env, repository));
  }

  /**
   * Source of the host and dialog parent. It shadows the superclass field of the same name.
   */
  final ActionEnvironment context;

  public UnshelveAction(@NotNull ActionContext node, @NotNull ActionEnvironment context) {
    super(node, context);
    if (node == null) { reject(2); }
    if (context == null) { reject(3); }
    this.context = context;
    init();
  }

  @Override
  @Nullable
  public ContextMenuBuilder getSubMenu() {
    return builder -> {
      // Reads the superclass's context field, since the plain name would resolve to the
      // ActionEnvironment declared here.
      List list = super.context.getShelfInfo().getShelfNames();
      // An empty list yields one info entry rather than an empty submenu.
      if (list.size() > 0) {
        for (String name : (List<String>)list) {
          builder.addItem(new ShelveEntry(this, name));
        }
      } else {
        builder.addInfoItem("No shelve available");
      }
    };
  }

  protected boolean isUnshelveApplicable(@NotNull ActionContext actionContext) {
    if (actionContext == null) { reject(4); }
    RepositoryGraph graph = actionContext.getGraph();
    if (graph == null) {
      return false;
    }
    if (!graph.getFlags().contains(HistoryOperation.SHELVE)) {
      return false;
    }
    // Needs a graph flagged for SHELVE, at least one shelf, and fewer than two shelves selected in
    // the browser. Zero or one selected shelves still count as applicable.
    return actionContext.getShelfInfo().hasShelves() && actionContext.getBrowserState().getShelves().size() < 2;
  }

  protected boolean isUnshelveEnabled(@NotNull ActionContext actionContext) {
    if (actionContext == null) { reject(5); }
    BrowserState state = actionContext.getBrowserState();
    // False only when the head is detached and the browser state has no shelves.
    return !state.isHeadDetached() || state.hasShelves();
  }

  protected void applyShelve(@NotNull ActionContext actionContext) {
    if (actionContext == null) { reject(6); }
    ShelfItem shelf = actionContext.getBrowserState().getSingleShelf();
    // With no single selected shelf, falls back to the first shelf from the shelf info.
    if (shelf == null) {
      shelf = actionContext.getShelfInfo().getFirstShelf();
    }
    RepositoryGraph graph = Assertions.assertNotNull(actionContext.getGraph());
    confirmApplyShelve(shelf.getShelf().getName(), graph);
  }

  void confirmApplyShelve(String shelveName, RepositoryGraph graph) {
    // A graph already in UNSHELVING gets both options, which leads to the two-choice
    // continue-or-abort dialog in confirmUnshelve.
    if (graph.getState() == RepositoryState.UNSHELVING) {
      confirmUnshelve(true, true, graph, context);
    } else {
      new ChoiceDialog(
          "shUnshelveConfirm",
          StashTexts.getApplyStashName(),
          "Do you want to apply the shelve?",
          "You may opt to also get rid of the shelve after successful application.",
          StashTexts.getApplyName(),
          StashTexts.getApplyAndDropName(),
          true,
          false,
          context.getDialogParent()
      )
         .open(new ApplyShelveCallback(this, shelveName, graph));
    }
  }

  @Override
  protected boolean isApplicable(@NotNull GenericNode node) { return isUnshelveApplicable((ActionContext)node); }

  @Override
  protected boolean isEnabled(@NotNull Object o) { return isUnshelveEnabled((ActionContext)o); }

  @Override
  protected void perform(@NotNull Object o) { applyShelve((ActionContext)o); }

  private static void reject(int i) {
    Object[] args = new Object[1];
    switch (i) {
      case 2:
      case 4:
      case 5:
      case 6:
        args[0] = "0";
        break;
      case 1:
        args[0] = "3";
        break;
      case 3:
        args[0] = "1";
        break;
      default:
        args[0] = "2";
    }
    String message = String.format("Argument %s for @NotNull parameter must not be null", args);
    throw new IllegalArgumentException(message);
  }

}
