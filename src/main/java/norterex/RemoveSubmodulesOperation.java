/*
 * Removes each submodule path in turn through the git submodule commands. The paths come from the
 * collection given to the base operation. After each removal, the removed path gets a content
 * refresh and the repository root a structure refresh.
 */
package norterex;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

final class RemoveSubmodulesOperation extends BaseRepoOperation
{
  public RemoveSubmodulesOperation(Collection paths)
  {
    super(paths);
  }

  @Nullable
  @Override
  protected Result apply(List paths,
                         RepositoryClientEnvironment environment,
                         Output output,
                         PathRefreshListener services,
                         ProgressDisplay options,
                         ProgressMonitor monitor) throws OperationFailedException
  {
    SubmoduleCommands commands = environment.getGitCommands();

    // RepoPathIterator walks the paths together with the progress display and yields items that
    // are cast to RepoPath below.
    for (Iterator i = new RepoPathIterator(paths, options); i.hasNext(); )
    {
      RepoPath path = (RepoPath) i.next();

      commands.removeSubmodule(path, output.getMode());

      services.refreshPath(path, ChangeKind.CONTENT, true);
      // The root refresh repeats for every path, so n removals issue n structure refreshes of the
      // root.
      services.refreshPath(RepoPath.ROOT, ChangeKind.STRUCTURE, true);
    }

    return null;
  }
}
