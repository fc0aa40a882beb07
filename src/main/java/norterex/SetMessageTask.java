package norterex;

/**
 * Runs once the editor confirms. It takes the edited summary from the editor but passes the body
 * captured before editing as the detail.
 */
class SetMessageTask extends Task {
  final CommitMessageEditor operation;
  final String message;
  final EditLastCommitMessageAction owner;

  SetMessageTask(EditLastCommitMessageAction owner, CommitMessageEditor operation, String message) {
    this.owner = owner;
    this.operation = operation;
    this.message = message;
  }

  @Override
  protected void execute() {
    owner.context.getFileTree().submit(new SetCommitMessageOperation(owner.repository, operation.getSummary(), message),
            new TaskName(EditLastCommitTexts.getEditLastCommitName()));
  }
}
