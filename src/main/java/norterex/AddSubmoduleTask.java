/*
 * Task run from the submodule wizard: it builds a task name with a localized detail and schedules
 * the wizard's own submodule task on the file tree of the action's view.
 */
package norterex;

class AddSubmoduleTask extends Task
{

      final SubmoduleAddWizard wizard;
      final ManageSubmoduleAction action;

      AddSubmoduleTask(ManageSubmoduleAction action, SubmoduleAddWizard wizard)
      {
        this.action = action;
        this.wizard = wizard;
      }

      @Override
      protected void execute()
      {
        TaskName name = new TaskName(SubmoduleTexts.getAddSubmoduleName());
        name.withDetail(Strings.lookup("submodule.add", action.view.getUiContext()));

        action.view.getFileTree().schedule(wizard.getSubmoduleTask(), name);
      }

}
