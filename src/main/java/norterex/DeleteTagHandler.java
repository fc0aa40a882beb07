/*
 * Runs after the tag delete confirmation and schedules the prepared operation on the action's
 * executor under "Delete Tag".
 */
package norterex;

class DeleteTagHandler extends Task {
  final Operation operation;
  final DeleteTagAction action;

  DeleteTagHandler(DeleteTagAction action, Operation operation) {
    this.action = action;
    this.operation = operation;
  }

  @Override
  protected void perform() {
    this.action.context.getExecutor().schedule(this.operation, new TaskName("Delete Tag"));
  }
}
