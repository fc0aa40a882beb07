/*
 * Handles the result of a background file-system scan for the add controller: an empty result
 * brings up an information message, otherwise a dialog lets the user choose among the found
 * entries.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class AddResultHandler
	extends FileSystemScanTask
{
	final AddActionController controller;

	AddResultHandler(AddActionController controller, ScanConfiguration options, DataSource repository) {
		super(options, repository);
		this.controller = controller;
	}

	@Override
	protected void scanChanges(@NotNull CommitEntryList addResult) {
		// Nothing found to add: tell the user.
		if(addResult.isEmpty()) {
			Dialogs.showInfo("shAddNoFilesFound",
							 AddStrings.getAddToolTip(),
							 AddStrings.getNoFilesFoundMessage(),
							 AddStrings.getNoUnversionedFilesMessage(),
							 false,
							 controller.host.getDialogParent());
			// Returning here means no dialog is opened for an empty result.
			return;
		}
		AddDialog dialog = new AddDialog(AddStrings.getAddToolTip(),
										 AddStrings.getAddOnCommitDescription(),
										 AddStrings.getSelectFilesDescription(),
										 AddStrings.getAddActionLabel(),
										 controller.ui,
										 addResult,
										 HgDefaults.getIcon(),
										 controller.host.getDialogParent());
		// AddDialog stores the checked entries in onClose, so the listener, which holds the
		// dialog, can read getSelection after it closes.
		dialog.open(new AddDialogListener(this, dialog));
	}
}
