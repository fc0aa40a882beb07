/*
 * Stashes the selected working-tree changes. isEnabled needs a repository path and a non-empty
 * state that holds one of the listed working-tree or index statuses. perform runs a task that
 * checks the repository, collects the matching files through STASH_ACTIONS and passes their
 * repositories to StashOperations.saveStashes.
 */
package norterex;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class StashListAction extends AbstractRepoAction
{
  private static final Set STASH_FILTER = IndexStatus.setOf(IndexStatus.MODIFIED, IndexStatus.ADDED, IndexStatus.REMOVED, IndexStatus.STAGED);
  private static final Set STASH_FLAGS = IndexStatusType.setOf(IndexStatusType.DELETED, IndexStatusType.MISSING,
          IndexStatusType.MODIFIED, IndexStatusType.UNTRACKED);
  /**
   * Combines both status sets into one matcher for StashCollector, so perform collects the same
   * kinds of files that isEnabled tests for.
   */
  private static final StatusMatcher STASH_ACTIONS = new StatusFilter(STASH_FILTER, STASH_FLAGS, null, false, false);

  public StashListAction(RepoView resultView)
  {
    super(resultView);
  }

  @Override
  public boolean isEnabled(@NotNull ActionContext context)
  {
    if (context.getPath() == null)
      return false;

    WorkingTreeSelection state = context.getState();
    if (state.isEmpty())
      return false;

    return state.containsWorkingTreeStates(STASH_FLAGS)
            || state.containsIndexStates(STASH_FILTER);
  }

  @Override
  public void perform(@NotNull ActionContext context)
  {
    RootedRepository path = Assertions.assertNotNull(context.getPath());

    // The task body returns a callback that takes the dialog parent, and all the work happens
    // inside that callback.
    view.getFileTree().runTask((environment, options, monitor, parent)
    -> dialogParent ->
    {
      // A failed repository check returns here, before any files are collected.
      if (!checkRepository(path, StashTexts.getSaveStashName(), dialogParent))
        return;

      FileReferenceSelection selection = StashCollector.collect(context.getState(), STASH_ACTIONS);
      Collection stashes = selection.getRepositories().getAll();
      // When nothing matches, the method ends silently without opening a dialog.
      if (stashes.isEmpty())
        return;

      StashOperations.saveStashes(stashes, view.getUiContext(),
              view.getFileTree(), dialogParent);
    });
  }
}
