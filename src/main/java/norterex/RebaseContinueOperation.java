package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Scheduled when a rebase is to be aborted; it does not refresh any listeners.
 */
public final class RebaseContinueOperation extends RepositorySetOperation {
  public RebaseContinueOperation(@NotNull RootedRepository repositories) {
    super(repositories);
  }

  @Override
  protected void process(@NotNull DataSource repository, @NotNull RepositorySession handle, @NotNull Output output, @NotNull OperationChangeListener listener, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
    logger.debug("Rebase abort " + repository);

    handle.getRebase().abortRebase(output.getMode());
  }
}
