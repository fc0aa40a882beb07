/*
 * Wraps git reset in three ways: unstaging a batch of paths, resetting the working copy to a
 * revision in a chosen mode and then correcting line endings, and a soft reset by one commit. Path
 * batches go through the inherited runCommandOnPaths, the other two use executeCommand directly.
 * The constructor keeps the repository, the SVN holder and the working directory so checkoutPaths
 * can build its line-ending corrector.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.git.core.executable.GitExecutable;
import com.miratra.q.io.WorkingDirectory;
import org.jetbrains.annotations.NotNull;

public final class ResetCommand extends BatchedPathsGitCommand {
  private final LocalGitRepository git;
  private final SvnRepositoryHolder repoInfo;

  @NotNull
  private final WorkingDirectory workingDirectory;

  public ResetCommand(@NotNull RootedRepository context, @NotNull GitExecutable executable, @NotNull LocalGitRepository git, @NotNull SvnRepositoryHolder repoInfo, @NotNull WorkingDirectory workingDirectory) {
    super(context, executable, workingDirectory);

    this.git = git;
    this.repoInfo = repoInfo;
    this.workingDirectory = workingDirectory;
  }

  /**
   * Runs reset -q HEAD on the given paths, which resets their index entries to HEAD while leaving
   * working-tree files alone.
   */
  public void resetPaths(List paths, @NotNull CommandListener listener, ProgressDisplay commitOptions) throws OperationFailedException {
    List options = new ArrayList();
    options.add("-q");
    options.add("HEAD");

    runCommandOnPaths("reset", paths, options, listener, commitOptions, new int[]{1});
  }

  /**
   * Builds reset --<mode> <revision> --. correctLineEndings selects LineEndingCorrector.create or
   * createOptional. The corrector runs after reset returns, and the two phases report progress
   * through separate subRange calls on the same display.
   */
  public void checkoutPaths(boolean correctLineEndings, @NotNull CommandListener listener, @NotNull GitRevision checkoutPoint, @NotNull ResetMode resetMode, ProgressDisplay commitOptions) throws OperationFailedException {
    List options = new ArrayList();
    options.add("--" + resetMode.getValue());
    options.add(checkoutPoint.getFullName());
    options.add("--");
    GitSvnRepository svnRepo = repoInfo.getSvnRepository();
    LineEndingCorrector lineEndingCorrector = correctLineEndings ? LineEndingCorrector.create(getContext(), git, svnRepo, getExecutable(), workingDirectory) : LineEndingCorrector.createOptional(getContext(), git, svnRepo, getExecutable(), workingDirectory);
    executeCommand("reset", options, new GitOutputHandler(listener, new ProgressMessage(ProgressUtils.subRange(commitOptions, 0L, 2L), "Checking out files:")), true, null, null, (ProgressMonitor) null);
    lineEndingCorrector.correctLineEndings(listener, ProgressUtils.subRange(commitOptions, 1L, 2L));
  }

  /**
   * Resets to HEAD^, which moves the branch back one commit and keeps the index and working tree.
   * Git fails this when HEAD has no parent.
   */
  public void resetSoft(CommandListener listener) throws OperationFailedException {
    List options = new ArrayList(2);
    options.add("--soft");
    options.add("HEAD^");
    options.add("--");

    executeCommand("reset", options, listener, true, null, null, null);
  }
}
