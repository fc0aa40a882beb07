/*
 * Offers a conflict-solving operation for the selected entry: the action is visible only when the
 * entry is supported and its index status is CONFLICTED, and it is enabled only while the entry is
 * not busy. When performed, it builds a ConflictSolverOperation from the entry's data source and
 * the stored runner and hands it to the file tree.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CleanupAction extends AbstractRepoAction {

  private final ConflictSolveHandler runner;

  private static void runCleanup(final DataSource dataSource, final FileTree taskQueue, final ConflictSolveHandler runner) {
    ConflictSolverOperation operation = new ConflictSolverOperation(dataSource, taskQueue, runner);
    taskQueue.runTask(operation);
  }

  public CleanupAction(ConflictSolveHandler runner, RepoView view) {
    super(view);
    this.runner = runner;
  }

  @Override
  public boolean isVisible(@NotNull ActionContext context) {
    SelectedEntryState repoState = context.getEntryState();
    if (repoState.isUnsupported()) {
      return false;
    }

    IndexStatus indexStatus = repoState.getIndexStatus();
    return indexStatus == IndexStatus.CONFLICTED;
  }

  @Override
  public boolean isEnabled(@NotNull ActionContext context) {
    return !context.getEntryState().isBusy();
  }

  @Override
  public void perform(@NotNull ActionContext context) {
    SelectedEntryState repoState = context.getEntryState();
    DataSource dataSource = repoState.getDataSource();
    // With no data source there is nothing to solve against, so the action does nothing.
    if (dataSource == null) {
      return;
    }

    runCleanup(dataSource, this.context.getFileTree(), runner);
  }
}
