/*
 * Repository operation that asks the session's ShelfManager to mark a revision, passing the
 * output's command listener; the data source, change listener, progress display and monitor are
 * not used.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class MarkRevisionOperation extends RepositorySetOperation {

    public MarkRevisionOperation(@NotNull RootedRepository context) {
        super(context);
    }

    @Override
    protected void process(@NotNull DataSource dataSource, @NotNull RepositorySession context, @NotNull Output output,
            @NotNull OperationChangeListener otherChangeListener, @NotNull ProgressDisplay opts, @NotNull ProgressMonitor monitor)
            throws OperationFailedException {
        CommandListener listener = output.getMode();
        ShelfManager manager = context.getShelfManager();
        manager.markRevision(listener);
    }

}
