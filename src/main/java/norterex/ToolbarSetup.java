/*
 * Fills an action set with six file commands, from show changes to annotate, followed by a
 * separator and the two copy commands for the relative path and the name.
 */
package norterex;

class ToolbarSetup extends MenuContributor {

  final LogActionRegistry parent;

  ToolbarSetup(LogActionRegistry parent, ActionMap params) {
    super(params);
    this.parent = parent;
  }


  @Override
  protected void populate(ActionSet set) {
    set.add(CommandIds.showChanges);
    set.add(CommandIds.compareWithWorkingTree);
    set.add(CommandIds.open);
    set.add(CommandIds.saveAs);
    set.add(CommandIds.log);
    set.add(CommandIds.annotate);
    set.addSeparator();
    set.add(CommandIds.copyRelativePath);
    set.add(CommandIds.copyName);
  }
}
