/*
 * Cherry-picks one revision, fixed at construction, into the given repository by grafting it
 * through the session's cherry-pick command. It then notifies listeners of all change kinds.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CherryPickCommand extends RepositorySetOperation {
  /**
   * Comes from the dialog's choice and never changes for the life of the operation.
   */
  private final CommitId revision;

  public CherryPickCommand(@NotNull RootedRepository repo, @NotNull CommitId revision) {
    super(repo);
    this.revision = revision;
  }

  @Override
  protected void process(@NotNull DataSource repo, @NotNull RepositorySession ctxt, @NotNull Output display,
                         @NotNull OperationChangeListener callbacks,
                         @NotNull ProgressDisplay copts, @NotNull ProgressMonitor progress) throws OperationFailedException {

    logger.debug("Cherry-pick " + repo);

    CommandListener listener = display.getMode();

    // If the graft throws, the notification below is skipped.
    ctxt.getCherryPickCommand().graftRevision(revision, listener, progress);

    callbacks.notifyChanged(repo, ChangeKind.ALL, false);
  }
}
