/*
 * Runs the clean on one repository. It lists the candidate files through the environment's
 * cleaner, then either shows a nothing-to-delete message or asks the user to confirm. After a
 * confirmation it deletes the listed files and reports a working-tree change. The flags chosen by
 * CleanWorkingTreeAction go unchanged to both the listing and the deletion call.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CleanWorkingTreeOperation extends RepositoryTask {
	final boolean onlyIgnored;
	final boolean untrackedDirectories;
	final TaskName progress;
	final CleanWorkingTreeAction parent;

	CleanWorkingTreeOperation(CleanWorkingTreeAction parent, RootedRepository repository, boolean onlyIgnored, boolean untrackedDirectories, TaskName progress) {
		super(repository);
		this.parent = parent;
		this.onlyIgnored = onlyIgnored;
		this.untrackedDirectories = untrackedDirectories;
		this.progress = progress;
	}

	@Nullable
	@Override
	protected Result execute(@NotNull DataSource repo, @NotNull RepositoryClientEnvironment env, @NotNull Output output, @NotNull OperationChangeListener listener,
			@NotNull ProgressDisplay progressListener, @NotNull ProgressMonitor progressMonitor) throws OperationFailedException {
		LOG.info("Clean " + repo + " (onlyIgnored=" + onlyIgnored + ";untrackedDirectories=" + untrackedDirectories + ")");

		final WorkingTreeCleaner cleaner = env.getObjectStore();
		final List files = cleaner.listFiles(onlyIgnored, untrackedDirectories, output.getMode());
		// With an empty list there is no dialog and no deletion: the success message is cleared,
		// and the returned result shows an informational message against whatever parent it is
		// given.
		if (files.isEmpty()) {
			progress.setSuccessMessage(null);
			return parent -> Dialogs.showMessage("sgCleanNoFilesFound", "Clean Working Tree", "No files found to be deleted.", "Your repository only seems to contain tracked files.", false, parent).handle(DialogResultHandler.DEFAULT);
		}

		CleanConfirmationDialog confirmation = new CleanConfirmationDialog(this, files);
		// The boolean answer is only known once the user responds. Declining clears the success
		// message and returns without deleting anything or notifying listeners.
		boolean accepted = confirmation.show();
		if (!accepted) {
			progress.setSuccessMessage(null);
			return null;
		}

		// Only the listed files, which the user confirmed, are deleted.
		cleaner.deleteFiles(onlyIgnored, untrackedDirectories, files, output.getMode());

		// Listeners are told only after deletion; the empty and declined paths skip this because
		// nothing changed.
		listener.notifyChanged(repo, ChangeKind.WORKING_TREE, false);
		return null;
	}
}
