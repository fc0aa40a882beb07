/*
 * An action that opens the full log of the repository graph held by the action context. The create
 * factory attaches a submenu holding the selection-log action built by LogAction, while
 * createForRepository has no submenu and is titled "Log Repository". The generic accepts and
 * runAction hooks cast to ActionContext and delegate to isApplicable and execute.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogView extends BaseAction {
  public static ActionBase create(@NotNull ActionContext actionContext, @NotNull LogOpener logOpener, @NotNull ActionServices operationContext) {
    ActionBase selectionAction = LogAction.createSelection(actionContext, logOpener, operationContext);
    ContextMenuBuilder contributor = builder -> builder.addItem(selectionAction);
    return new LogView(contributor, actionContext, logOpener, operationContext);
  }

  public static ActionBase createForRepository(ActionContext actionContext, LogOpener logOpener, ActionServices operationContext) {
    ActionBase action = new LogView(null, actionContext, logOpener, operationContext);
    action.setTitle("Log Repository");
    return action;
  }

  private final ContextMenuBuilder contributor;
  private final LogOpener logOpener;
  private final ActionServices operationContext;

  private LogView(@Nullable ContextMenuBuilder contributor, @NotNull ActionContext actionContext, @NotNull LogOpener logOpener, @NotNull ActionServices operationContext) {
    super(actionContext, operationContext);
    this.contributor = contributor;
    this.logOpener = logOpener;
    this.operationContext = operationContext;
    // State is refreshed only after all fields are set, since the checks may read them.
    refreshState();
  }

  protected boolean isApplicable(@NotNull ActionContext actionContext) {
    return actionContext.getGraph() != null;
  }

  protected void execute(@NotNull ActionContext actionContext) {
    RepositoryGraph graph = actionContext.getGraph();
    // A null graph makes the action do nothing instead of failing.
    if (graph == null) {
      return;
    }
    // RevisionSpec.ALL carries a null revision; the resulting view goes to the operation host's
    // schedule method, and the renderer serves as the repository settings.
    logOpener.open(graph.createNode(), RevisionSpec.ALL, operationContext.getOperationHost()::schedule, operationContext.getRenderer());
  }

  @Override
  @Nullable
  public ContextMenuBuilder getSubMenu() {
    return contributor;
  }

  @Override
  protected boolean accepts(@NotNull GenericNode node) {
    return isApplicable((ActionContext) node);
  }

  @Override
  protected void runAction(@NotNull Object object) {
    execute((ActionContext) object);
  }
}
