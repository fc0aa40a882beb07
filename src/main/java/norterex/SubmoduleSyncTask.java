/*
 * Schedules a SubmoduleResetAction for the filters' selected source on the view's file tree, under
 * the reset-submodule task name.
 */
package norterex;

class SubmoduleSyncTask extends Task
{
  final RepoView view;
  final ScanFilters filters;

  SubmoduleSyncTask(RepoView view, ScanFilters filters)
  {
    this.view = view;
    this.filters = filters;
  }

  @Override
  protected void execute()
  {
    TaskName name = new TaskName(SubmoduleTexts.getResetSubmoduleName());
    view.getFileTree().schedule(new SubmoduleResetAction(filters.getSelection(), view, view.getRepositoryPaths()), name);
  }
}
