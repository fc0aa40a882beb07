/*
 * Runs strip with --keep on the hash of one commit, without a progress monitor; --keep asks
 * Mercurial to leave the working directory files as they are.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import com.miratra.q.io.IoContext;

public final class StripCommand extends GitCommand {
  public StripCommand(RootedRepository repository, GitExecutor executor, IoContext logger) {
    super(repository, executor, logger);
  }

  public void strip(@NotNull CommitId base, @NotNull CommandListener listener) throws OperationFailedException {
    List<String> params = new ArrayList();
    params.add("--keep");
    params.add(base.getHash());
    this.run("strip", params, listener, ProgressMonitor.NONE);
  }
}
