/*
 * Merges one commit into a repository. process logs the repository, runs the session's merge
 * command with the force flag, the output's mode and the progress options, and then reports all
 * change kinds as changed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class MergeOperation extends RepositorySetOperation {
  private final CommitId revision;
  private final boolean force;

  public MergeOperation(@NotNull RootedRepository repo, @NotNull CommitId revision, boolean force) {
    super(repo);
    this.revision = revision;
    this.force = force;
  }

  @Override
  protected void process(@NotNull DataSource repo, @NotNull RepositorySession ctxt, @NotNull Output display,
                         @NotNull OperationChangeListener callbacks,
                         @NotNull ProgressDisplay copts, @NotNull ProgressMonitor progress) throws OperationFailedException {

    logger.debug("Merge " + repo);

    ctxt.getMergeCommand().merge(revision, force, display.getMode(), copts, progress);

    // If the merge throws OperationFailedException, this line is never reached, so listeners hear
    // only of merges that returned.
    callbacks.notifyChanged(repo, ChangeKind.ALL, false);
  }
}
