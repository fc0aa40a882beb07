/*
 * An action that opens the selected log files, or the head state when none are selected, with
 * their external tools. It is applicable for a multiple selection or a valid head state with dirty
 * changes, and visible for a multiple selection or any head state. Execution builds the list and
 * passes it to runBatch, which confirms large selections before scheduling the task.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class RebaseSelectionAction extends BaseAction {
  /**
   * Submits one task that opens the files of the whole list with their external tools, but only
   * after the large-selection guard confirms the list size against the configured limits.
   */
  public static void runBatch(List list, ToolLauncher selection, ActionOptions operationContext) {
    LargeSelectionGuard.confirm(list.size(), SelectionLimits.get(), SelectionLimits.get(), () -> {
      // The task is posted asynchronously to the display, so it runs later and only after the
      // guard confirms.
      operationContext.getDisplay().asyncExec(new SelectionTask(list, selection, operationContext.getDialogParent()));
    }, operationContext.getDialogParent().getShell());
  }

  private final ToolLauncher selection;
  private final ActionOptions operationContext;

  public RebaseSelectionAction(ActionContext actionContext, @NotNull ToolLauncher selection, ActionOptions operationContext) {
    super(actionContext, operationContext);
    this.selection = selection;
    this.operationContext = operationContext;
    refreshState();
  }

  protected boolean isApplicable(@NotNull ActionContext actionContext) {
    if (actionContext.getSelection().isMultiple()) {
      return true;
    }
    HeadStatus status = actionContext.getStatus();
    RevisionState headState = status.getHeadState();
    // A single selection needs a valid head state whose status contains the dirty change kind.
    return headState != null && headState.isValid() && status.containsAny(Collections.singleton(ChangeKinds.DIRTY));
  }

  protected boolean isEnabled(@NotNull ActionContext actionContext) {
    if (actionContext.getSelection().isMultiple()) {
      return true;
    }
    return actionContext.getStatus().getHeadState() != null;
  }

  protected void execute(@NotNull ActionContext actionContext) {
    RevisionState headState = actionContext.getStatus().getHeadState();
    List list;
    // The selected files are opened; with none selected, the head state (the selected repository's
    // folder) is.
    if (headState != null && actionContext.getLogFileSelection().isEmpty()) {
      list = Collections.singletonList(headState);
    }
    else {
      // The commits are copied into a new list, so the batch does not follow later selection
      // changes.
      list = new ArrayList<>(actionContext.getLogFileSelection().getCommits());
    }
    runBatch(list, selection, operationContext);
  }

  @Override
  protected boolean accepts(@NotNull GenericNode node) {
    return isApplicable((ActionContext) node);
  }

  @Override
  protected boolean isVisible(@NotNull Object object) {
    return isEnabled((ActionContext) object);
  }

  @Override
  protected void runAction(@NotNull Object object) {
    execute((ActionContext) object);
  }
}
