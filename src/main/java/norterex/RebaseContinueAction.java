/*
 * Continues a rebase: process logs the data source, then asks the session's rebase handle to
 * continue, passing the mode from the output context. A failure there may propagate as
 * OperationFailedException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RebaseContinueAction extends RepositorySetOperation
{
    public RebaseContinueAction(@NotNull RootedRepository repository)
    {
        super(repository);
    }

    @Override
    protected void process(@NotNull DataSource arg, @NotNull RepositorySession repo, @NotNull Output ctx, @NotNull OperationChangeListener multiple, @NotNull ProgressDisplay cancel, @NotNull ProgressMonitor monitor) throws OperationFailedException
    {
        logger.debug("Rebase continue " + arg);
        repo.getRebase().continueRebase(ctx.getMode());
    }
}
