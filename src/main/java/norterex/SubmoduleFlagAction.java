/*
 * Submodule action that applies a boolean flag for a given layout to the submodule at the acted-on
 * path. For a newly created submodule, it schedules a clone through the detached fetch tracker.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class SubmoduleFlagAction extends SubmoduleActionBase {
  private final DetachedFetchTracker tracker;
  private final SubmoduleLayout target;
  private final boolean flag;

  public SubmoduleFlagAction(DataSource repo, @NotNull SubmoduleLayout target, boolean remote, boolean flag,@NotNull RepoContext context,@NotNull ActionHost uiHost,@NotNull DetachedFetchTracker tracker) {
    super(repo, remote, context, uiHost);
    this.target = target;
    this.flag = flag;
    this.tracker = tracker;
  }

  @Override
  protected void execute(RepoPath repoPath, RepositoryClientEnvironment client, Output output, ProgressDisplay options, ProgressMonitor monitor) throws OperationFailedException {
    client.getSubmoduleOps().applyFlag(repoPath, this.target, this.flag);
  }

  @Override
  protected void executeOn(DataSource newSubmodule) throws PathException {
    // The clone configuration is built from the new submodule's repository and path, and the
    // tracker also receives its repository path.
    this.tracker.scheduleClone(ClientConfig.create(newSubmodule.getRepository(), newSubmodule.getPath()), newSubmodule.getRepoPath());
  }
}
