/*
 * Builds the confirmation dialog that lists the files a clean would delete.
 * CleanWorkingTreeOperation creates it with its file list and calls show, and the dialog parent
 * and preferences are reached through that operation's parent action and its session.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class CleanConfirmationDialog extends AuthTask {
	final List files;
	final CleanWorkingTreeOperation operation;

	CleanConfirmationDialog(CleanWorkingTreeOperation operation, List files) {
		this.operation = operation;
		this.files = files;
	}

	@NotNull
	@Override
	protected Dialog createDialog() {
		// Passes this task as the owner, so the file dialog keeps a link back to the confirmation
		// that created it.
		FileListDialog dialog = new CleanFilesDialog(this, files, "sgCleanDeleteFiles", "Clean Working Tree", "Do you want to delete these files?", "Git reported following files and directories to be deleted:", "Delete Files", this.operation.parent.context.session.getDialogParent());
		dialog.setConfirmation("clean.confirmation", 500, this.operation.parent.context.session.getPreferences());
		return dialog;
	}
}
