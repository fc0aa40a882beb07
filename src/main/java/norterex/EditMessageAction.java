/*
 * Drives editing of a selected commit's message. It checks that the selection yields a commit,
 * opens a dialog prefilled with the message, and leaves command creation to a subclass. It keeps
 * the commit id and message of the latest attempt, which the confirm listener sets and the
 * command's callback clears. When perform finds such state for the same commit and its message
 * differs from the commit's own, it first asks which of the two to start from.
 */
package norterex;

import java.util.Objects;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class EditMessageAction {
	private final CommitMessageSupport messageSupport;
	final HistoryContext context;
	final RewriteResultListener resultListener;
	private final CommitEditorFactory editorFactory;
	private final UiContext boundsStore;
	// Commit and message of an edit whose command has not completed yet
	String failedCommitId;
	Pair failedMessage;

	protected abstract Command createCommand(@NotNull EditableCommit commit, @NotNull String message,
			@Nullable String additionalInfo, @NotNull RewriteResultListener resultListener, @NotNull Runnable clearFailedState);

	protected EditMessageAction(@NotNull RewriteResultListener resultListener, @NotNull CommitEditorFactory editorFactory,
			@Nullable CommitMessageSupport messageSupport, @NotNull HistoryContext context,
			UiContext boundsStore) {
		this.messageSupport = messageSupport;
		this.context = context;
		this.resultListener = resultListener;
		this.editorFactory = editorFactory;
		this.boundsStore = boundsStore;
	}

	/**
	 * True only when the selection is non-null and yields a commit; perform relies on this and
	 * asserts the commit is present.
	 */
	public boolean isEnabled(@NotNull CommitSelection selection) {
		return getCommit(selection) != null;
	}

	public void perform(@NotNull CommitSelection selection) {
		EditableCommit commit = Assertions.notNull(getCommit(selection));
		DialogParent parent = context.getDialogParent();
		Pair message = commit.getMessageParts();
		// The question is skipped when the stored message equals the commit's current parts, since
		// both answers would prefill the same text.
		if (failedMessage != null && Objects.equals(failedCommitId, commit.getCommitId().getId())
				&& !Objects.equals(message, failedMessage)) {
			new ChoiceDialog("sgHistoryEditChooseCommitMessage", "Edit Commit Message",
					"Which commit message you like to use?",
					"A previous Edit Commit Message command invocation failed for this commit. Decide whether to use the commit message from the failed run or the commit's message.",
					"From Failed Command", "From Commit", true, false, parent)
					.open(new FailedRunChoice(this, commit, parent, message));
			return;
		}
		showDialog(message, commit, parent);
	}

	public Shortcut configure(ActionBase action) {
		action.setImage(Icons.EDIT_MESSAGE);
		action.setText(TextUtil.toMenuText("Edit Commit Message"));
		action.setDescription("Edit the commit message of the selected commit.");
		return Shortcut.of(0, 16777227);
	}

	protected void showDialog(Pair message, EditableCommit commit, DialogParent parent) {
		showDialog(message, commit, null, parent);
	}

	protected final void showDialog(Pair message, EditableCommit commit, @Nullable Supplier messageSupplier,
			DialogParent parent) {
		CommitMessageSection editor = editorFactory.createEditor(commit, null, parent);
		// Only the first part of the message pair prefills the editor; EditConfirmListener passes
		// the second part to the command as additional info.
		EditMessageDialog dialog = new EditMessageDialog((String) message.first, editor, messageSupplier,
				messageSupport, boundsStore, parent);
		dialog.open(new EditConfirmListener(this, dialog, commit, message));
	}

	/**
	 * Returns null for a null selection, so isEnabled can be asked without one.
	 */
	@Nullable
	private static EditableCommit getCommit(@Nullable CommitSelection selection) {
		if (selection == null) {
			return null;
		}
		return selection.getCommit();
	}
}
