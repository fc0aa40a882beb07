package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Continues a stopped cherry-pick after its conflicts are resolved.
 */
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
    // Unlike the abort and start commands, this sends no change notification.
    ctxt.getCherryPickCommand().graftContinue(listener, progress);
  }
}
