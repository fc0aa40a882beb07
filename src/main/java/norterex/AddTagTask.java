/*
 * Runs after AddTagDialog's OK and schedules an AddTagOperation under "Add Tag", combining the
 * factory's repository and settings with the dialog's tag, local flag and overwrite confirmation.
 */
package norterex;

class AddTagTask extends Task {
  final AddTagDialog dialog;
  final AddTagFactory factory;

  AddTagTask(AddTagFactory factory, AddTagDialog dialog) {
    this.factory = factory;
    this.dialog = dialog;
  }

  @Override
  protected void perform() {
    AddTagOperation operation = new AddTagOperation(this.factory.repository, this.dialog.getTag(), this.factory.settings, this.dialog.isLocal(), this.dialog.isOverwriteConfirmed());
    this.factory.commandRunner.schedule(operation, new TaskName("Add Tag"));
  }
}
