/*
 * Saves a stash through the repository client and can optionally bring the changes straight back.
 * For untracked files it checks the Git version. From 1.7.7 the stash command is asked to include
 * them itself. On older versions the task first scans the whole tree, collects untracked files
 * with UntrackedFileCollector, and adds them to the index so that the stash captures them.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Creates and optionally reapplies a new stash. */
final class StashSaveTask extends RepositoryTask {
  private final boolean keepIndex;
  private final boolean includeUntracked;
  private final String message;
  private final boolean reapply;

  public StashSaveTask(RootedRepository repository, boolean keepIndex, boolean includeUntracked, boolean reapply, @Nullable String message) {
    super(repository);

    this.keepIndex = keepIndex;
    this.includeUntracked = includeUntracked;
    this.message = message;
    this.reapply = reapply;
  }

  @Nullable
  @Override
  protected Result execute(@NotNull DataSource source, @NotNull RepositoryClientEnvironment client, @NotNull Output statusSource, @NotNull OperationChangeListener pathHandler, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
    LOG.debug("Stash save " + source + " (keepIndex=" + keepIndex + ", reapply" + reapply + ")");

    final CommandListener listener = statusSource.getMode();

    options.setText(Messages.translate("Scanning for untracked files"));

    final GitExecutableHolder gitHolder = client.getGitExecutableHolder();
    // Git 1.7.7 is where stash gained its own untracked-files option. The flag picks between that
    // option and the manual add below.
    final boolean modernGit = ToolVersion.isAtLeast(gitHolder.getVersion(), "1.7.7");

    if (includeUntracked && !modernGit) {
      final List<RepoPath> untrackedFiles = new ArrayList<>();
      // Scans from the root with every change kind, so untracked files anywhere in the tree are
      // found.
      final ScanResult scanres = ScanResult.scan(PathSpec.of(RepoPath.ROOT, ChangeKind.ALL), client.createWorkingTreeAccess());
      scanres.walk(scanres.getRoot(), new UntrackedFileCollector(this, monitor, untrackedFiles));

      // The add command is skipped when nothing untracked was found.
      if (!untrackedFiles.isEmpty()) {
        options.setText(Messages.translate("Adding untracked files"));
        client.newAddCommand().add(untrackedFiles, false, listener, options);
      }
    }

    options.setText(Messages.translate("Saving stash"));

    // The untracked flag is forwarded only on new Git. On old Git it is false here, and the files
    // were already added to the index above.
    final StashResult stash = client.newStashCommand().saveStash(keepIndex, includeUntracked && modernGit, message, listener);
    // Reapplies with the index restored and without dropping the stash, so the changes return
    // while the stash entry remains. When saveStash returns null, nothing is reapplied.
    if (reapply && stash != null) {
      client.newStashCommand().applyStash(stash.getCommitId(), true, false, listener);
    }

    pathHandler.notifyChanged(source, ChangeKind.ALL, false);
    return null;
  }
}
