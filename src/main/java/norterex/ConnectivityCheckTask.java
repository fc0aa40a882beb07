/*
 * Checks that a remote can be reached by running the configured Mercurial executable against it
 * with a silent listener. The progress text is set first. The path handler receives the remote
 * only if the command returns without throwing OperationFailedException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ConnectivityCheckTask extends RemoteUriOperation {
  private final MercurialSettings settings;
  private final PathHandler pathHandler;

  public ConnectivityCheckTask(@NotNull RemoteUri remote, @NotNull PathHandler pathHandler, @NotNull MercurialSettings settings) {
    super(remote);
    this.pathHandler = pathHandler;
    this.settings = settings;
  }

  @Override
  protected void execute(RemoteUri remote, ProgressDisplay options, ProgressMonitor monitor) throws OperationFailedException {
    options.setText(Messages.translate("Checking connectivity by Mercurial"));
    (new MercurialCommand(this.settings.getExecutable())).run(remote, CommandListener.SILENT, monitor);
    this.pathHandler.handleRemote(remote);
  }
}
