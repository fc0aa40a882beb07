package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogView extends BaseAction {
  /**
   * The contributor adds the selection-log action, so this variant exposes a sub-action next to
   * the repository log.
   */
  public static Action create(@NotNull ActionContext actionContext, @NotNull LogOpener logOpener, @NotNull OperationContext operationContext) {
    Action selectionAction = LogAction.createSelection(actionContext, logOpener, operationContext);
    ActionContributor contributor = builder -> builder.add(selectionAction);
    return new LogView(contributor, actionContext, logOpener, operationContext);
  }

  /**
   * Without a contributor only the repository log is offered, titled "Log Repository".
   */
  public static Action createForRepository(ActionContext actionContext, LogOpener logOpener, OperationContext operationContext) {
    Action action = new LogView(null, actionContext, logOpener, operationContext);
    action.setTitle("Log Repository");
    return action;
  }

  private final ActionContributor contributor;
  private final LogOpener logOpener;
  private final OperationContext operationContext;

  private LogView(@Nullable ActionContributor contributor, @NotNull ActionContext actionContext, @NotNull LogOpener logOpener, @NotNull OperationContext operationContext) {
    super(actionContext, operationContext);
    this.contributor = contributor;
    this.logOpener = logOpener;
    this.operationContext = operationContext;
    updateState();
  }

  /**
   * Applicable only when the context has a repository graph.
   */
  protected boolean isApplicable(@NotNull ActionContext actionContext) {
    return actionContext.getRepositoryGraph() != null;
  }

  protected void execute(@NotNull ActionContext actionContext) {
    RepositoryGraph graph = actionContext.getRepositoryGraph();
    // Checked again because the graph may be gone between the state update and execution.
    if (graph == null) {
      return;
    }
    // RevisionSpec.ALL opens the log without pinning a revision.
    logOpener.open(graph.createNode(), RevisionSpec.ALL, operationContext.getCallbacks(), operationContext.getSettings());
  }

  @Override
  @Nullable
  public ActionContributor getContributor() {
    return contributor;
  }

  @Override
  protected boolean isApplicable(@NotNull GenericNode node) {
    return isApplicable((ActionContext) node);
  }

  @Override
  protected void perform(@NotNull Object object) {
    execute((ActionContext) object);
  }
}
