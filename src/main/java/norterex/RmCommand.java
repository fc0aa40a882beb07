/*
 * Wraps git rm, both for a batch of paths through the inherited runCommandOnPaths and for all
 * contents of one directory through runCommand. The force and cached flags are added in the same
 * order in both methods.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.git.core.executable.GitExecutable;
import com.miratra.q.io.WorkingDirectory;
import org.jetbrains.annotations.NotNull;

public class RmCommand extends BatchedPathsGitCommand {
  public RmCommand(@NotNull RootedRepository context, @NotNull GitExecutable executable, @NotNull WorkingDirectory workingDirectory) {
    super(context, executable, workingDirectory);
  }

  /**
   * --cached removes the entries from the index only and keeps the files on disk. --force lets git
   * remove files whose content differs from HEAD.
   */
  public void removeFiles(List paths, boolean cached, boolean force, @NotNull CommandListener listener, ProgressDisplay commitOptions) throws OperationFailedException {
    List options = new ArrayList();
    if (force) {
      options.add("--force");
    }
    if (cached) {
      options.add("--cached");
    }
    runCommandOnPaths("rm", paths, options, listener, commitOptions, new int[0]);
  }

  public void removeDirectory(RepoPath rootDir, boolean cached, boolean force, @NotNull CommandListener listener) throws OperationFailedException {
    List args = new ArrayList();
    if (force) {
      args.add("--force");
    }
    if (cached) {
      args.add("--cached");
    }
    args.add(rootDir.getNativePath() + "/*");
    runCommand("rm", args, listener);
  }
}
