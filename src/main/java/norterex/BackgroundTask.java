package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Work that runs off the UI thread; its result, if any, is then run on the UI thread.
 */
public interface BackgroundTask {

    @Nullable
    Result execute(@NotNull ProgressMonitor monitor) throws OperationFailedException, MissingCredentialsException;

    /**
     * Runs the operation through the task runner, off the UI thread. Its result is then run on the
     * UI thread for the parent, unless the owner (a widget, window...) is gone by then.
     *
     * @param cancellable whether the operation may be cancelled through its monitor
     * @param modal       whether the caller's window waits for the operation
     */
    static void run(@NotNull AbstractJob operation, @NotNull BackgroundContext taskRunner, @NotNull String title,
                    boolean cancellable, boolean modal, @Nullable Object owner, @NotNull DialogParent parent) {
        final BackgroundTask task = monitor -> operation.run(ProgressDisplay.DEFAULT, monitor);
        final CancelFlag monitor = new CancelFlag(cancellable);
        taskRunner.execute(() -> {
            Result result;
            try {
                result = task.execute(monitor);
            } catch (OperationFailedException | MissingCredentialsException e) {
                AbstractJob.LOG.warn(title + ": " + e.getMessage(), e);
                result = null;
            } catch (RuntimeException e) {
                AbstractJob.LOG.error(title + " failed", e);
                result = f -> ErrorReporter.report(e, false, f);
            }
            if (result != null) {
                final Result finalResult = result;
                ResourceManager.runSafely(() -> finalResult.runInEdt(parent), owner);
            }
        });
    }

    /**
     * The monitor of a background task: it only carries the cancel request.
     */
    final class CancelFlag implements ProgressMonitor {
        private final boolean cancellable;
        private volatile boolean cancelled;

        CancelFlag(boolean cancellable) {
            this.cancellable = cancellable;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void setCancelled(boolean cancelled) {
            if (cancellable) {
                this.cancelled = cancelled;
            }
        }
    }
}
