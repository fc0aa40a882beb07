/*
 * Task handed to the sync dialog: it reads whether the dialog's option was checked and schedules a
 * SubmoduleSyncAction for the stored repository and submodule on the action's view.
 */
package norterex;

class SubmoduleSyncCallback extends Task
{

      final SubmoduleSyncDialog dialog;
      final RootedRepository path;
      final RepoPath submodule;
      final SyncSubmoduleAction action;

      SubmoduleSyncCallback(SyncSubmoduleAction action, SubmoduleSyncDialog dialog, RootedRepository path, RepoPath submodule)
      {
        this.action = action;
        this.dialog = dialog;
        this.path = path;
        this.submodule = submodule;
      }

      @Override
      protected void execute()
      {
        // isConfirmed is the panel state saved when the dialog closed. It becomes the action's
        // initialized flag, which decides whether the submodules are updated after the sync.
        boolean initialized = dialog.isConfirmed();
        TaskName name = new TaskName(SubmoduleTexts.getSynchronizeSubmodulesName());
        // The view is passed as the RepoContext settings, and the action's LabelResolver as the
        // context.
        action.view.getFileTree().schedule(new SubmoduleSyncAction(path, submodule, initialized, action.view, action.repository), name);
      }

}
