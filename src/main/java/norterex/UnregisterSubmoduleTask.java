/*
 * Task handed to the unregister confirmation: it schedules a RemoveSubmodulesOperation for only
 * the stored submodule, wrapped in a one-element list, under the unregister task name.
 */
package norterex;

import java.util.Collections;

class UnregisterSubmoduleTask extends Task
{
  final DataSource submodule;
  final UnregisterSubmoduleAction action;

  UnregisterSubmoduleTask(UnregisterSubmoduleAction action, DataSource submodule)
  {
    this.action = action;
    this.submodule = submodule;
  }

  @Override
  protected void execute()
  {
    TaskName name = new TaskName(SubmoduleTexts.getUnregisterSubmoduleName());
    action.view.getFileTree().schedule(new RemoveSubmodulesOperation(Collections.singletonList(submodule)), name);
  }
}
