/*
 * Asks the user whether to mark the file as resolved, either after a conflict was solved or after
 * an external solver was started. It then schedules the resolve operation for the single file it
 * was built with. Both dialogs receive a task that holds this listener, and markResolved is the
 * step that queues a MarkResolvedOperation on the operation host.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class ConflictResolveListener implements ConflictSolverFactory {

    public ConflictResolveListener(DataSource oneFile, OperationHost jobQueue) {
        this.file = oneFile;
        this.jobQueue = jobQueue;
    }

    @Override
    public void onResolved(boolean hasUnfinishedMerge, @NotNull Runnable runnable, @NotNull DialogParent dialogParent) {
        // The ResolveDialog also gets the caller's runnable, which is wrapped together with this
        // listener in a RunnableTask.
        ResolveDialog dialog = new ResolveDialog("shConflictSolverResolve", "Resolve",
                "Do you want to mark the file as resolved?",
                "Marking the file as resolved is necessary to reset its conflict status.", Images.questionIcon(),
                "Don't Resolve", true, false, dialogParent);
        dialog.open(new RunnableTask(this, runnable));
    }

    @Override
    public void onExternalSolverStarted(@NotNull DialogParent dialogParent) {
        ConfirmDialog dialog = new ConfirmDialog("shConflictSolverExternalStarted", "External Conflict Solver",
                "Do you want to mark the file as resolved?",
                "The external conflict solver has been started. After you have resolved the conflict, you may mark the file now as resolved to reset its conflict status.",
                Images.questionIcon(), false, dialogParent);
        dialog.open(new DelegatingTask(this));
    }

    @Override
    public final void markResolved() {
        // Wraps the one file in a fixed-size single-element list, because the operation takes a
        // list of files.
        List files = Collections.singletonList(file);
        jobQueue.scheduleOperation(new MarkResolvedOperation(files), new TaskName("Resolve"));
    }

    private final DataSource file;
    private final OperationHost jobQueue;

}
