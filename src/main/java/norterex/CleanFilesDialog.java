/*
 * File-list dialog for the clean confirmation that keeps a link back to its confirmation task and
 * picks an icon for each listed name.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class CleanFilesDialog extends FileListDialog {
	final CleanConfirmationDialog confirmation;

	CleanFilesDialog(CleanConfirmationDialog confirmation, List list, String key, String title, String question, String message, String okText, DialogParent parent) {
		super(list, key, title, question, message, okText, parent);
		this.confirmation = confirmation;
	}

	@Override
	protected EventHandler iconFor(@NotNull String name) {
		// A name ending in a slash, such as "build/", gets a folder icon; any other name,
		// including an empty one, gets the plain file icon.
		return name.endsWith("/") ? FolderIcons.folder.getIcon(false, false) : FileIcons.file.getIcon();
	}
}
