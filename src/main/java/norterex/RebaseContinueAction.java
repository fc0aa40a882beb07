package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Continues an interrupted rebase on each repository target, using the output's mode.
 */
public final class RebaseContinueAction extends RepositorySetOperation
{
    public RebaseContinueAction(@NotNull RepositorySource repository)
    {
        super(repository);
    }

    @Override
    protected void process(@NotNull RepositoryTarget arg, @NotNull RepositoryAccess repo, @NotNull Output ctx, @NotNull ChangeCollector multiple, @NotNull OperationOptions cancel, @NotNull ProgressMonitor monitor) throws CommandException
    {
        log.c("Rebase continue " + arg);
        repo.getRepository().continueRebase(ctx.getMode());
    }
}
