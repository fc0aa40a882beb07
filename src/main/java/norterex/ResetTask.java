/*
 * Repository operation that resets to a commit. execute logs the request, then lets
 * LocalChangesPrompt ask what to do with working tree or Index changes. The prompt's callback
 * checks the tree when required and runs ResetStep through SubmoduleUpdater. After the prompt, the
 * refresh handler is told about the repository, the PendingSvnCherryPick record is cleared and a
 * change is reported for the data source.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ResetTask extends RepoOperation {
  
  final boolean updateIndex;
  final CommitId commit;
  final ResetMode resetMode;
  
  /**
   * When true, a tree that is not clean fails the reset unless the prompt answer was yes.
   */
  private final boolean confirmLocalChanges;
  private final StashHolder settings;
  private final RepoContext progressHandler;
  
  @NotNull
  private final ChangeEntryListener refreshHandler;
  
  private final DialogParent context;

  public ResetTask(boolean updateIndex, @NotNull RootedRepository repository, @NotNull CommitId commit,
                   @NotNull ResetMode resetMode, boolean confirmLocalChanges, @NotNull StashHolder settings, @NotNull RepoContext progressHandler,
                   @NotNull ChangeEntryListener refreshHandler, @NotNull DialogParent context) {
    super(repository);

    this.updateIndex = updateIndex;
    this.commit = commit;
    this.resetMode = resetMode;
    this.confirmLocalChanges = confirmLocalChanges;
    this.settings = settings;
    this.progressHandler = progressHandler;
    this.refreshHandler = refreshHandler;
    this.context = context;
  }

  @Nullable
  @Override
  protected Result execute(@NotNull DataSource dataSource, @NotNull RepositoryClientEnvironment clientEnvironment,
                             @NotNull Output output, @NotNull OperationChangeListener changeListener5, @NotNull ProgressDisplay commitOptions,
                             @NotNull ProgressMonitor monitor) throws OperationFailedException {
    logger.info("Reset " + dataSource + " to " + commit + ".");

    LocalChangesPrompt.prompt("Reset", "What to do with the working tree or Index changes?", "What to do with the working tree or Index changes?",
            "Please either select to save them as a stash for later manual re-applying or discard them.",
            clientEnvironment, output.getMode(), true, false, false, true, commitOptions, settings, context, (choice, environment, listener, options) -> {
      // Only the noButIgnoreUntracked answer makes the clean check skip untracked files.
      boolean ignoreUntracked = choice == LocalChangesChoice.noButIgnoreUntracked;
      
      // Example: a hard reset with the answer noButIgnoreUntracked and one modified tracked file
      // finds the tree not clean, so it throws before any reset command runs.
      if (choice != LocalChangesChoice.yes && confirmLocalChanges && !environment.newGitStatusCommand().isWorkTreeClean(ignoreUntracked, SubmoduleIgnore.ALL)) {
        throw new OperationFailedException("The working tree has local changes.");
      }

      SubmoduleUpdater.updateSubmodulesSafely(new ResetStep(this), FetchMode.on, environment, progressHandler, output, changeListener5, options, monitor);
    }).show();

    // These steps run after show returns and use the outer client environment's repository.
    refreshHandler.onEntry(clientEnvironment.getRepository());
    PendingSvnCherryPick.open(clientEnvironment.getRepository()).clear();

    changeListener5.notifyChanged(dataSource, ChangeKind.CHANGED, false);

    return null;
  }
}
