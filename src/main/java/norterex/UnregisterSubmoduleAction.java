/*
 * Unregisters the submodule selected by the filters after a confirmation. isVisible needs filters
 * with any submodule state. isEnabled also needs an index status other than modified and one of
 * the listed submodule states in the selection. perform opens a ConfirmDialog whose
 * UnregisterSubmoduleTask schedules the removal.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class UnregisterSubmoduleAction extends AbstractRepoAction
{
  private static final Set SUPPORTED_STATES = SubmoduleState.setOf(SubmoduleState.UP_TO_DATE, SubmoduleState.MODIFIED,
          SubmoduleState.DETACHED, SubmoduleState.CONFLICTED, SubmoduleState.OUTDATED, SubmoduleState.UNINITIALIZED,
          SubmoduleState.UNTRACKED_CONTENT, SubmoduleState.NEW_COMMITS);

  public UnregisterSubmoduleAction(RepoView view)
  {
    super(view);
  }

  @Override
  public boolean isEnabled(@NotNull ActionContext context)
  {
    WorkingTreeSelection state = context.getState();
    ScanFilters filters = state.getFilters();
    return filters != null
            && filters.getIndexStatus() != IndexStatus.modified
            && state.containsSubmoduleStates(SUPPORTED_STATES);
  }

  @Override
  public boolean isVisible(@NotNull ActionContext context)
  {
    ScanFilters filters = context.getState().getFilters();
    return filters != null && filters.getSubmoduleState() != null;
  }

  @Override
  public void perform(@NotNull ActionContext context)
  {
    DialogParent paths = view.getRepositoryPaths();
    // isEnabled already requires non-null filters, which this assertion expects.
    ScanFilters filters = Assertions.assertNotNull(context.getState().getFilters());
    DataSource root = filters.getSelection();

    // The confirmation message names the submodule by its path.
    new ConfirmDialog("sgSubmoduleUnregisterConfirm", SubmoduleTexts.getUnregisterSubmoduleName(), SubmoduleStrings.unregisterConfirmMessage(root.getPath()),
            SubmoduleStrings.adjustFilesHint(), SubmoduleTexts.getUnregisterButton(), false, paths)
            .open(new UnregisterSubmoduleTask(this, root));
  }
}
