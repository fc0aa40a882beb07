/*
 * Submodule job that performs the actual reset for a ResetTask, reading the task's commit, mode
 * and index flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ResetStep extends SubmoduleJob {
  final ResetTask task;

  ResetStep(ResetTask task) {
    this.task = task;
  }

  @Override
  public boolean perform(@NotNull RepositoryClientEnvironment environment,
                            @NotNull Output output,
                            @NotNull OperationChangeListener changeListener,
                            @NotNull ProgressDisplay commitOptions,
                            @NotNull ProgressMonitor progressMonitor) throws OperationFailedException {
    // Hard mode gets a progress span of 2, other modes 1.
    int steps = task.resetMode == ResetMode.HARD ? 2 : 1;

    environment.newResetCommand().checkoutPaths(task.updateIndex, output.getMode(), new CommitIdView(task.commit), task.resetMode,
            ProgressUtils.subProgress(commitOptions, 0L, steps));

    // Returns true only for a hard reset.
    return task.resetMode == ResetMode.HARD;
  }
}
