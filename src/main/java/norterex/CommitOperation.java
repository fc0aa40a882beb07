/*
 * Commits a group of entries in one repository session. It first collects the paths that status
 * reports as missing or untracked, runs add/remove on the entries among them, then commits with
 * the stored pending message and the amend flag. After that it clears the message and reports the
 * entries as committed to the refresh listener.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class CommitOperation extends GroupedChangeOperation {
  public CommitOperation(@NotNull Collection filters,
                         @NotNull PendingMessageStore pendingMessageStore,
                         boolean detectMovedFiles,
                         boolean amend) {
    super(filters);
    this.messageSource = pendingMessageStore;
    this.detectMoves = detectMovedFiles;
    this.amend = amend;
  }

  @Override
  protected void process(List entries,
                         final RepositorySession logConfig,
                         Output client,
                         final PathRefreshListener commitCollector,
                         ProgressDisplay commitOptions,
                         final ProgressMonitor monitor)
      throws OperationFailedException {
    logger.debug("Commit " + entries + " (detectMoves=" + detectMoves + ";amend=" +amend + ")");

    // missing and untracked entries are added or removed before committing
    final HashSet selectedEntries = new HashSet();
    // The collector fills selectedEntries from the status output: the source paths of missing
    // files and the paths of untracked files.
    logConfig.statusCommand().run(new CommittedFilesCollector(this, selectedEntries));

    List toAdd = new ArrayList(entries);
    // Only entries equal to one of the collected paths are added or removed; when there are none,
    // the step is skipped.
    toAdd.retainAll(selectedEntries);
    if (toAdd.size() > 0) {
      // With detectMoves set, a first add/remove pass gets 80 and the caller's progress display;
      // the plain pass below runs in both cases.
      if (detectMoves) {
        logConfig.addRemoveCommand().run(toAdd, Integer.valueOf(80), client.getMode(), commitOptions);
      }
      logConfig.addRemoveCommand().run(toAdd, null, client.getMode(), ProgressDisplay.NONE);
    }

    final String message = messageSource.getMessage();

    // The message is checked after add/remove has run, so a missing message fails the operation
    // with those changes already made.
    if (message == null) {
      throw new OperationFailedException("No commit message");
    }

    logConfig.commitCommand().commit(entries,
                                  message,
                                  amend,
                                  client.getMode(),
                                  ProgressDisplay.NONE);
    // Cleared only after the commit returns; if commit throws, the message stays stored for the
    // next attempt.
    messageSource.clearMessage();

    commitCollector.refreshPaths(entries, ChangeKind.COMMITTED, false);
  }

  private final PendingMessageStore messageSource;
  private final boolean detectMoves;
  private final boolean amend;
}
