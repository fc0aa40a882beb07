/*
 * Updates the working directory to a given revision through the session's updater. It uses
 * UpdateMode.CLEAN when clean is set and UpdateMode.CHECK otherwise, and passes along the output
 * mode, progress display and monitor. SwitchBranchHandler fills clean from the dialog's
 * discard-local-changes box.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CheckRefOperation extends RepositorySetOperation {
  private final GitRevision ref;
  private final boolean clean;

  public CheckRefOperation(@NotNull RepositoryHandle repository, @NotNull GitRevision ref, boolean clean)
  {
    super(repository);
    this.ref = ref;
    this.clean = clean;
  }

  @Override
  protected void process(@NotNull DataSource dataSource, @NotNull RepositorySession access, @NotNull Output output, @NotNull OperationChangeListener listener, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor)
          throws OperationFailedException
  {
    access.getUpdater().update(this.clean ? UpdateMode.CLEAN : UpdateMode.CHECK, this.ref, output.getMode(), options, monitor);
  }
}
