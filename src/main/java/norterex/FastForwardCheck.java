/*
 * Background job that classifies how the selected commit would merge into the dialog's repository
 * and returns a result for the UI to run. A no-op merge yields the shared info action. A
 * fast-forward opens a confirmation dialog, and its callback holds this job so it can reach the
 * merge dialog. Any other kind closes the dialog with code 2.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class FastForwardCheck extends AbstractJob
{
	final SelectedCommit target;
	final String message;
	final GitMergeDialog dialog;

	FastForwardCheck(GitMergeDialog dialog, SelectedCommit target, String message)
	{
		this.dialog = dialog;
		this.target = target;
		this.message = message;
	}

	@Override
	protected Result execute(@NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor)
		throws OperationFailedException
	{
		final MergeKind kind = MergeHelper.classify(Assertions.notNull(target.getCommitId()), dialog.repository,
			dialog.parentDialog.getLogState(), monitor);

		if (kind == MergeKind.noop)
			return MergeActions.createNoopAction();

		final String message = this.message;
		return parent ->
		{
			if (kind == MergeKind.fastForward)
			{
				new FastForwardDialog("sgMergeFastForward", dialog.getShell(),
					"Do you want to perform a fast-forward merge?",
					"This will just move the branch pointer to the selected commit.", Messages.fastForwardLabel(),
					message, true, false, dialog.getMonitor()).onConfirm(new FastForwardConfirmation(this));
			}
			else
			{
				dialog.close(2);
			}
		};
	}
}
