/*
 * Handles confirmation of the edit message dialog. It records the entered text as the action's
 * failed state, then runs the edit command, whose completion callback clears that state again.
 */
package norterex;

class EditConfirmListener extends DialogListener {
	final EditMessageDialog dialog;
	final EditableCommit commit;
	final Pair originalMessage;
	final EditMessageAction action;

	EditConfirmListener(EditMessageAction action, EditMessageDialog dialog, EditableCommit commit, Pair originalMessage) {
		this.action = action;
		this.dialog = dialog;
		this.commit = commit;
		this.originalMessage = originalMessage;
	}

	@Override
	protected void onOk() {
		String message = dialog.getMessage();
		// Set before the command runs and left set unless the clear callback below is invoked, so
		// a later perform on this commit can offer the entered text again.
		action.failedCommitId = commit.getCommitId().getId();
		action.failedMessage = new Pair(message, (String) originalMessage.second);
		action.context.getCommandExecutor().execute(action.createCommand(commit, message,
				(String) originalMessage.second, action.resultListener, () -> {
					action.failedCommitId = null;
					action.failedMessage = null;
				}), new TaskName("Edit Commit Message"));
	}
}
