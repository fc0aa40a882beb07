/*
 * Command that writes one branch configuration into a repository through its config transaction,
 * then reports a configuration change for the repository root. execute is the untyped entry point
 * and casts the factory before delegating to executeCommand.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Command that applies the target through the configuration transaction of the repository.
 */
class RepositoryNamesOperation implements Command {
  private final FileNode repository;
  private final LocalBranchData target;

  public RepositoryNamesOperation(@NotNull FileNode repository, @NotNull LocalBranchData target) {
    this.repository = repository;
    this.target = target;
  }

  @Override
  @NotNull
  public Set getCommandNames() {
    // The repository path is the only name reported for this command.
    return Collections.singleton(repository.getPath());
  }

  public Result executeCommand(@NotNull ClientEnvironmentFactory factory, @NotNull Output callback,
      @NotNull OperationChangeListener listener, @NotNull ProgressDisplay options,
      @NotNull ProgressMonitor monitor) throws OperationFailedException {

    // The client environment is closed when the block ends, before listeners are notified.
    try (RepositoryClientEnvironment clientEnv = factory.createClientEnvironment(repository)) {
      ConfigTransaction t = clientEnv.getConfigTransaction();
      t.updateBranch(target, callback.getMode(), options);
    }

    listener.notifyChanged(new DataSourceImpl(repository, RepoPath.ROOT), ChangeKind.CONFIG, false);
    return null;
  }

  @Override
  public Result execute(@NotNull Object factory, @NotNull Output callback,
      @NotNull OperationChangeListener listener, @NotNull ProgressDisplay options,
      @NotNull ProgressMonitor monitor) throws OperationFailedException {
    // The factory must be a ClientEnvironmentFactory; any other type fails with
    // ClassCastException.
    return executeCommand((ClientEnvironmentFactory) factory, callback, listener, options, monitor);
  }
}
