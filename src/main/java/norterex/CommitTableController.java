/*
 * Binds a path-filter workflow to the log window's selection model. The action is enabled only
 * when the workflow accepts the model's current path filter, and running it passes that filter to
 * the workflow's update.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class CommitTableController extends ModelAction<LogWindowSelectionModel> {
  private final PathFilterWorkflow workflow;

  public CommitTableController(@NotNull WorkingTreeModel workingTreeModel,
                               @NotNull LogWindowSelectionModel delegate,
                               @NotNull RepoView node,
                               @NotNull ActionEnabledCheck detector,
                               @NotNull BugtrackerHost bugtrackerProvider) {
    super(delegate);

    workflow = new PathFilterWorkflow(workingTreeModel, node, detector, bugtrackerProvider);

    // Called only after workflow is assigned, so anything initialize reaches through canRun or run
    // finds it set.
    initialize();
  }

  @Override
  protected boolean canRun(@NotNull LogWindowSelectionModel managedPW) {
    return workflow.accepts(managedPW.getPathFilter());
  }

  @Override
  protected void run(@NotNull LogWindowSelectionModel managedPW) {
    workflow.update(managedPW.getPathFilter());
  }
}
