/*
 * Commits a repository's changes, additions and removals included, with the pending message, then
 * clears that message and reports the data source as committed to the change listener.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Performs "Commit" action.
 */
final class CommitAddRemoveOperation extends RepositorySetOperation {
  private final PendingMessageStore messageSource;

  public CommitAddRemoveOperation(@NotNull RootedRepository repository,
                       @NotNull PendingMessageStore pendingMessageStore) {
    super(repository);
    messageSource = pendingMessageStore;
  }

  @Override
  protected void process(@NotNull DataSource file,
                         @NotNull RepositorySession commands,
                         @NotNull Output output,
                         @NotNull OperationChangeListener logConfig,
                         @NotNull ProgressDisplay options,
                         @NotNull ProgressMonitor monitor) throws OperationFailedException {
    logger.debug("Commit " + file);

    commands.commitCommand().commitAddRemove(messageSource.getMessage(),
                                 output.getMode(),
                                 options,
                                 monitor);
    // The message is cleared only after commitAddRemove returns; if it throws
    // OperationFailedException, the message stays in the store for another try.
    messageSource.clearMessage();

    logConfig.notifyChanged(file, ChangeKind.COMMITTED, false);
  }
}
