/*
 * process pushes one repository to a named remote through the session's remote operations, then
 * asks the listener to refresh that repository. Push kind and revision may be null; PushTask
 * passes null for both when all local branches are pushed.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PushOperation extends RepositorySetOperation {

  ////...................................................................fields

  private final String branchName;
  private final TargetKind pushType;
  private final GitRevision revision;
  private final boolean force;

  ////.................................................................instance

  public PushOperation(@NotNull Set repositories, @NotNull String branchName, @Nullable TargetKind pushType, @Nullable GitRevision revision, boolean force) {
    super(repositories);

    this.branchName = branchName;
    this.pushType = pushType;
    this.revision = revision;
    this.force = force;
  }

  @Override
  protected void process(@NotNull DataSource repository, @NotNull RepositorySession handle, @NotNull Output output, @NotNull OperationChangeListener listener, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
    logger.debug("Push " + repository + "(pushType=" + pushType + ")");
    RemoteOperations operations = handle.getRemoteOperations();

    operations.push(branchName, force, revision, pushType, output.getMode(), options, monitor);

    // The refresh is requested only after push returns; a failure thrown by push skips it.
    listener.notifyChanged(repository, ChangeKind.REFRESH, false);
  }

}
