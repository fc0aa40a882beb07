/*
 * Runs git worktree subcommands (add, prune, prune --dry-run and remove) in the given directory,
 * or in the repository path when none is given. findPruneable and remove first load the worktree
 * registry and stop with OperationFailedException when it is null or holds an error. findPruneable
 * then passes the dry-run output through PruneDryRunCollector and returns the Worktree objects it
 * matched.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.miratra.common.io.PathUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WorktreeCommand extends PathGitCommand {
  private final RepositoryClientEnvironment context;

  public WorktreeCommand(
      @NotNull RootedRepository repository,
      @Nullable Path workdir, // optional, repository dir if omitted
      @NotNull RepositoryClientEnvironment context
  ) {
    super(workdir != null ? workdir : repository.getPath(), context);

    this.context = context;
  }

  public void addWorktree(
      @NotNull Path workdir,
      @NotNull GitRef ref,
      @NotNull CommandListener listener,
      ProgressDisplay options)
      throws OperationFailedException {
    List arguments = new ArrayList();
    arguments.add("add");
    arguments.add(PathUtils.toPathString(workdir));
    arguments.add(ref.getNameWithoutRemote());
    // Output lines beginning with "Checking out files: " feed the progress display instead of
    // being treated as ordinary output.
    executeWithProgress("worktree", arguments, listener, new CombinedProgressParser(options, "Checking out files: "));
  }

  public void prune(
      CommandListener listener)
      throws OperationFailedException
  {
    List arguments = new ArrayList();
    arguments.add("prune");
    execute("worktree", arguments, listener);
  }

  public List findPruneable(
      CommandListener listener)
      throws OperationFailedException
  {
    WorktreeRegistry worktrees = WorktreeRegistry.load(context.getRepositoryHandle());
    // load returns null when reading fails or no valid entry exists; a non-null error means at
    // least one admin entry was malformed.
    if (worktrees == null || (worktrees.getError() != null))
      throw new OperationFailedException("No valid worktree state of the repository.");

    List arguments = new ArrayList();
    arguments.add("prune");
    arguments.add("--dry-run");

    PruneDryRunCollector collector = new PruneDryRunCollector(worktrees, listener);
    execute("worktree", arguments, collector);

    // A single unmatched "Removing" line discards the whole result, so callers never get a partial
    // list.
    if (collector.unreliable) {
      throw new OperationFailedException("Pruneable worktrees could not be detected reliable.");
    }

    return collector.pruned;
  }

  public void remove(
      Path workdir,
      CommandListener listener)
      throws OperationFailedException
  {
    // The registry serves only as a precondition check here; the arguments come from workdir
    // alone.
    WorktreeRegistry worktrees = WorktreeRegistry.load(context.getRepositoryHandle());
    if (worktrees == null || (worktrees.getError() != null))
      throw new OperationFailedException("No valid worktree state of the repository.");

    List arguments = new ArrayList();
    arguments.add("remove");
    arguments.add(PathUtils.toPathString(workdir));

    execute("worktree", arguments, listener);
  }
}
