/*
 * Synchronizes one submodule, or all of them when the submodule path is null, through the git
 * submodule commands. When initialized is set, it then runs RepoUpdater on the same submodule or
 * on all of them. It always reports a content change. Without initialized, it returns a callback
 * that shows the sync-configured message; otherwise it returns null.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

final class SubmoduleSyncAction extends AbstractRepoTask
{
  private final RepoPath submodule;
  private final boolean initialized;
  private final RepoContext settings;
  private final LabelResolver context;

  public SubmoduleSyncAction(RootedRepository repository,
                             RepoPath submodule, boolean initialized, @NotNull RepoContext settings,
                             @NotNull LabelResolver context)
  {
    super(repository);
    this.submodule = submodule;
    this.initialized = initialized;
    this.settings = settings;
    this.context = context;
  }

  @Override
  protected Result run(@NotNull DataSource repository,
                       @NotNull RepositoryClientEnvironment environment,
                       @NotNull Output output,
                       @NotNull OperationChangeListener services,
                       @NotNull ProgressDisplay options,
                       @NotNull ProgressMonitor monitor) throws OperationFailedException
  {
    SubmoduleCommands commands = environment.getGitCommands();

    // A null submodule means all submodules. The same holds in the update call below, where null
    // is passed instead of a one-element list.
    if (submodule != null)
    {
      commands.syncSubmodule(submodule, output.getMode());
    }
    else
    {
      commands.syncSubmodules(output.getMode());
    }

    if (initialized)
      RepoUpdater.update(repository.getRepository(), RepositoryPaths.from(environment), submodule != null ? Collections.singletonList(submodule) : null, true, PathFilter.always, false, output, services, settings, options, monitor);

    services.notifyChanged(repository, ChangeKind.CONTENT, true);

    // The returned callback receives the interaction and shows the message there, after the task
    // body has finished.
    if (!initialized)
      return interaction -> Dialogs.showMessage("sgSubmoduleSyncConfigured", SubmoduleTexts.getSynchronizeSubmodulesName(),
        SubmoduleStrings.getSyncConfiguredMessage(), SubmoduleStrings.getSyncConfiguredDetails(), false, interaction);
    else
      return null;
  }
}
