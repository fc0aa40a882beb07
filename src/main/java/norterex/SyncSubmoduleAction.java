/*
 * Opens the submodule sync dialog for one filtered submodule, or for all submodules of a selected
 * repository. isEnabled rules out a missing or bare file node. It then accepts a selected node, or
 * filters whose index status is not modified and whose state holds one of the listed submodule
 * states. perform takes its texts and target from the filters when present, otherwise from the
 * selected node, and hands the dialog a SubmoduleSyncCallback.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class SyncSubmoduleAction extends AbstractRepoAction
{
  private static final Set SUBMODULE_ACTIONS = SubmoduleState.setOf(SubmoduleState.UP_TO_DATE, SubmoduleState.MODIFIED,
          SubmoduleState.DETACHED, SubmoduleState.CONFLICTED, SubmoduleState.OUTDATED, SubmoduleState.UNINITIALIZED,
          SubmoduleState.UNTRACKED_CONTENT, SubmoduleState.NEW_COMMITS);

  /**
   * SubmoduleSyncCallback passes this on to every SubmoduleSyncAction it schedules.
   */
  final LabelResolver repository;

  public SyncSubmoduleAction(RepoView view, @NotNull LabelResolver repository)
  {
    super(view);
    this.repository = repository;
  }

  @Override
  public boolean isEnabled(@NotNull ActionContext context)
  {
    FileNode path = context.getFileNode();
    if (path == null || path.isBare())
    {
      return false;
    }

    // single node selected
    if (context.getSelection().getNode() != null)
    {
      return true;
    }

    WorkingTreeSelection state = context.getState();
    ScanFilters filters = state.getFilters();
    return filters != null && filters.getIndexStatus() != IndexStatus.modified
            && state.containsSubmoduleStates(SUBMODULE_ACTIONS);
  }

  @Override
  public void perform(@NotNull ActionContext context)
  {
    ScanFilters filters = context.getState().getFilters();
    DialogParent paths = view.getRepositoryPaths();

    String dialogTitle, dialogMessage, dialogToolTip;
    RootedRepository fsObject;
    // Stays null in the node branch, which SubmoduleSyncAction reads as "all submodules".
    RepoPath selectedPath = null;

    // Filters take precedence over a selected node, even when both are present.
    if (filters != null)
    {
      dialogTitle = SubmoduleStrings.syncSubmoduleMessage(filters.getPath());
      dialogMessage = SubmoduleStrings.updateEntryHint();
      dialogToolTip = PathFormatter.format(filters.getPath());
      DataSource root = filters.getSelection();
      fsObject = root.getRepository();
      selectedPath = root.getPath();
    }
    else
    {
      // Without filters, isEnabled is true only when a node is selected, which this assertion
      // relies on.
      ScanNode node = Assertions.assertNotNull(context.getSelection().getNode());
      dialogTitle = SubmoduleStrings.syncAllSubmodulesTitle();
      dialogMessage = SubmoduleStrings.updateEntriesHint();
      dialogToolTip = "";
      fsObject = node.getRepository();
    }

    // The synchronized submodule's path (empty for all submodules) names it in the option's label.
    SubmoduleSyncDialog dialog = new SubmoduleSyncDialog(dialogTitle, dialogMessage, dialogToolTip, paths);
    dialog.open(new SubmoduleSyncCallback(this, dialog, fsObject, selectedPath));
  }
}
