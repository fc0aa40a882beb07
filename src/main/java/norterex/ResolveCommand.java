/*
 * Runs resolve with --verbose and --mark over the given paths, which first go through resolvePaths
 * and are handed over in a list file; failures surface as OperationFailedException.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import com.miratra.q.io.IoContext;

public final class ResolveCommand extends GitCommand {
  public ResolveCommand(RootedRepository repository, GitExecutor executor, IoContext logger) {
    super(repository, executor, logger);
  }

  public void resolveFiles(@NotNull List paths, @NotNull CommandListener listener, @NotNull ProgressDisplay options) throws OperationFailedException {
    List<String> params = new ArrayList();
    params.add("--verbose");
    params.add("--mark");
    this.runWithListFile("resolve", this.resolvePaths(paths), params, listener, options, 1);
  }
}
