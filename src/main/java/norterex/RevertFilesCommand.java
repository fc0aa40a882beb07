/*
 * Runs the revert command on a list of files through the GitCommand base: revertFiles builds the
 * options and hands the resolved paths to runWithListFile, and discard makes that same call with a
 * revision that is always given.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.q.io.IoContext;

public final class RevertFilesCommand extends GitCommand {
  public RevertFilesCommand(RootedRepository repository, GitExecutor executor, IoContext logger) {
    super(repository, executor, logger);
  }

  public void revertFiles(@NotNull List relPaths, @Nullable Integer newRevisionNumber, @NotNull CommandListener listener, @NotNull ProgressDisplay options) throws OperationFailedException {
    List<String> params = new ArrayList();
    params.add("--verbose");
    params.add("--no-backup");
    // Without a revision no --rev pair is added; with 42 the options end as --verbose,
    // --no-backup, --rev, 42.
    if (newRevisionNumber != null) {
      params.add("--rev");
      params.add(String.valueOf(newRevisionNumber));
    }

    this.runWithListFile("revert", this.resolvePaths(relPaths), params, listener, options, 1);
  }

  /**
   * Discards the changes of the files by reverting them to the given revision, the working
   * directory's parent.
   */
  public void discard(@NotNull List relPaths, int revision, @NotNull CommandListener listener, @NotNull ProgressDisplay options) throws OperationFailedException {
    revertFiles(relPaths, revision, listener, options);
  }
}
