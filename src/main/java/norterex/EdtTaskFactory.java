/*
 * Background job that, when executed, gets a Result from the owning controller. It returns a
 * wrapper that passes each task to that result's runInEdt and then runs the after-task.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class EdtTaskFactory extends AbstractJob {
    final ChooserController owner;
    final boolean useEdt;
    final Runnable afterTask;

    EdtTaskFactory(ChooserController owner, boolean useEdt, Runnable runnable) {
        this.owner = owner;
        this.useEdt = useEdt;
        this.afterTask = runnable;
    }

    @Override
    protected Result execute(@NotNull ProgressDisplay options, @NotNull ProgressMonitor progressMonitor) throws OperationFailedException {
        if (options == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        } else if (progressMonitor == null) {
            throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
        } else {
            // The result is created once per execute call and shared by every task the returned
            // wrapper is given.
            Result result = this.owner.createResult(this.useEdt);
            Runnable runnable = this.afterTask;
            return task -> {
                // The after-task runs once per task, only after runInEdt returns normally.
                result.runInEdt(task);
                runnable.run();
            };
        }
    }
}
