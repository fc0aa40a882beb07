/*
 * Abandons a cherry-pick in progress. It first runs the cherry-pick command's clean update, then
 * does a clean update of the working copy to the repository's current ref. Finally it tells
 * listeners that every kind of change may have happened.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CherryPickAbortCommand extends RepositorySetOperation {
  public CherryPickAbortCommand(@NotNull RootedRepository repo) {
    super(repo);
  }

  @Override
  protected void process(@NotNull DataSource repo, @NotNull RepositorySession ctxt, @NotNull Output display,
                         @NotNull OperationChangeListener callbacks,
                         @NotNull ProgressDisplay copts, @NotNull ProgressMonitor progress) throws OperationFailedException {

    logger.debug("Cherry-pick abort " + repo);

    CommandListener listener = display.getMode();

    ctxt.getCherryPickCommand().updateClean(listener, progress);
    // Both steps report to the same listener and progress monitor, in this order.
    ctxt.getUpdater().update(UpdateMode.CLEAN, ctxt.getRepository().getCurrentRef(), listener, copts, progress);

    callbacks.notifyChanged(repo, ChangeKind.ALL, false);
  }
}
