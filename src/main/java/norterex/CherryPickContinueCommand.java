/*
 * Resumes an interrupted cherry-pick by asking the session's cherry-pick command to continue the
 * graft. Output goes to the display's listener and to the progress monitor, and listeners are then
 * notified of a full change.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CherryPickContinueCommand extends RepositorySetOperation {
  public CherryPickContinueCommand(@NotNull RootedRepository repo) {
    super(repo);
  }

  @Override
  protected void process(@NotNull DataSource repo, @NotNull RepositorySession ctxt,
                         @NotNull Output display, @NotNull OperationChangeListener callbacks,
                         @NotNull ProgressDisplay copts, @NotNull ProgressMonitor progress) throws OperationFailedException {

    logger.debug("Cherry-pick continue " + repo);

    CommandListener listener = display.getMode();
    // If graftContinue throws, the notification below is never reached.
    ctxt.getCherryPickCommand().graftContinue(listener, progress);

    // Reports every kind of change, as the abort and start commands do.
    callbacks.notifyChanged(repo, ChangeKind.ALL, false);
  }
}
