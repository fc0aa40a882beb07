/*
 * Submitted when the edit dialog is confirmed. It sends the dialog's current text as the summary
 * and the stored message, the original commit body, as the detail to a SetCommitMessageOperation.
 */
package norterex;

class SetMessageTask extends Task {
  final EditMessageDialog operation;
  final String message;
  final EditLastCommitMessageAction owner;

  SetMessageTask(EditLastCommitMessageAction owner, EditMessageDialog operation, String message) {
    this.owner = owner;
    this.operation = operation;
    this.message = message;
  }

  @Override
  protected void execute() {
    owner.context.getFileTree().submit(new SetCommitMessageOperation(owner.repository, operation.getMessage(), message),
            new TaskName(EditLastCommitTexts.getEditLastCommitName()));
  }
}
