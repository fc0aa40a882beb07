/*
 * Undoes the HEAD commit with a soft reset, notifies listeners of a commit change, and hands the
 * undone commit's message to undoHandler.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Command to rollback the HEAD.
 * Command rolls back the HEAD commit.
 */
final class UndoLastCommitCommand extends AbstractRepositoryCommand {
  private final ChangeEntryListener undoHandler;

  public UndoLastCommitCommand(FileNode repositoryPath, @NotNull ChangeEntryListener undoHandler) {
    super(repositoryPath);
    this.undoHandler = undoHandler;
  }

  @Override
  protected Result execute(@NotNull DataSource environment, @NotNull RepositoryClientEnvironment clientEnv,
                           @NotNull Output callback, @NotNull OperationChangeListener listener,
                           @NotNull ProgressDisplay options,
                           @NotNull ProgressMonitor monitor) throws OperationFailedException {
    LOGGER.debug("Undo Last Commit " + environment);
    LocalGitRepository repo = clientEnv.getRepositoryHandle();
    // HEAD and its commit info are read before the reset, so the message belongs to the commit
    // being undone; a repository without a resolvable HEAD fails the assertion.
    CommitId previousCommitId = Assertions.assertNotNull(repo.resolveHead());
    GitCommitInfo previousCommitInfo = Assertions.assertNotNull(repo.getCommit(previousCommitId));
    ResetCommand refUpdater = clientEnv.newResetCommand();
    refUpdater.resetSoft(callback.getMode());
    listener.notifyChanged(environment, ChangeKind.COMMITS, false);
    String message = previousCommitInfo.getMessage();
    // The message goes to undoHandler only after the change notification.
    undoHandler.onEntryWithMessage(clientEnv.getRepository(), message);
    return null;
  }
}
