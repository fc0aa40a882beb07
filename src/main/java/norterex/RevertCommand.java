/*
 * Wraps the revert subcommand, both to revert a single commit and to abort a revert that is in
 * progress, through executeCommand with the caller's listener.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.miratra.git.core.executable.GitExecutable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RevertCommand extends RepositoryGitCommand {
  public RevertCommand(@NotNull RootedRepository context, @NotNull GitExecutable executable) {
    super(context, executable);
  }

  /**
   * Options precede the commit hash. Without commit, --no-commit leaves the reverted changes in
   * the index and working tree. A non-null mainline chooses which parent a merge commit is
   * reverted against.
   */
  public void revertCommit(CommitId commitId, @Nullable Integer mainline, boolean commit, @NotNull CommandListener listener) throws OperationFailedException {
    List options = new ArrayList();
    if (!commit) {
      options.add("--no-commit");
    }
    if (mainline != null) {
      options.add("--mainline");
      options.add(String.valueOf(mainline));
    }
    options.add(commitId.getHash());
    executeCommand("revert", options, listener, true, null, null, null);
  }

  public void abortRevert(CommandListener listener) throws OperationFailedException {
    executeCommand("revert", Collections.singletonList("--abort"), listener, true, null, null, null);
  }
}
