package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Scheduled when a rebase is to be resumed; it does not refresh any listeners.
 */
public final class RebaseContinueOperation extends RepositorySetOperation {
  public RebaseContinueOperation(@NotNull RepositoryRef repositories) {
    super(repositories);
  }

  @Override
  protected void process(@NotNull DataSource repository, @NotNull RepositoryHandle handle, @NotNull Output output, @NotNull RepositoryChangeListener listener, @NotNull OperationOptions options, @NotNull ProgressMonitor monitor) throws OperationException {
    log.debug("Rebase continue " + repository);

    handle.getRebase().continueRebase(output.getMode());
  }
}
