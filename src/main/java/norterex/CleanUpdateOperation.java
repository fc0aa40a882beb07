/*
 * Repository operation that updates the working copy to the repository's current ref in CLEAN
 * mode, then reports an UPDATE change for the processed data source.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class CleanUpdateOperation extends RepositorySetOperation {

    public CleanUpdateOperation(@NotNull RootedRepository readyContext) {
        super(readyContext);
    }

    @Override
    protected void process(@NotNull DataSource oneFile, @NotNull RepositorySession context, @NotNull Output output,
            @NotNull OperationChangeListener changeListener, @NotNull ProgressDisplay opts, @NotNull ProgressMonitor monitor)
            throws OperationFailedException {
        // The update target is read from the repository's current ref rather than passed in, so
        // the operation takes no ref argument of its own.
        LocalHgRepository rc = context.getRepository();
        CommandListener listener = output.getMode();
        UpdateMode updateMode = UpdateMode.CLEAN;
        context.getUpdater().update(updateMode, rc.getCurrentRef(), listener, opts, monitor);
        // The change is reported only after update returns; if update throws
        // OperationFailedException, no change is reported.
        changeListener.notifyChanged(oneFile, ChangeKind.UPDATE, false);
    }

}
