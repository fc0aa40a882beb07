package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.q.io.IoContext;

/**
 * Runs <code>hg addremove</code>: adds the untracked and removes the missing of the given paths.
 */
public final class AddRemoveCommand extends GitCommand {
  public AddRemoveCommand(RootedRepository repository, GitExecutor executor, IoContext logger) {
    super(repository, executor, logger);
  }

  /**
   * @param similarity with a value, missing and added files this similar (in percent) are recorded
   *                   as renames; null records no renames
   */
  public void run(@NotNull List paths, @Nullable Integer similarity, @NotNull CommandListener listener, @NotNull ProgressDisplay options)
      throws OperationFailedException {
    List<String> params = new ArrayList();
    params.add("--verbose");
    if (similarity != null) {
      params.add("--similarity");
      params.add(String.valueOf(similarity));
    }
    this.runWithListFile("addremove", this.resolvePaths(paths), params, listener, options, 1);
  }
}
