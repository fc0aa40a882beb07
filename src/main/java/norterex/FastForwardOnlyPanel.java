/*
 * Merge choice that is offered only when the base class reports it available and the constructor's
 * commitOnly flag is true.
 */
package norterex;

class FastForwardOnlyPanel extends MergeChoiceAction
{
	final boolean commitOnly;
	final GitMergeDialog dialog;

	FastForwardOnlyPanel(GitMergeDialog dialog, String label, boolean gitOnly,
		boolean commitOnly)
	{
		super(dialog, label, gitOnly);

		this.dialog = dialog;
		this.commitOnly = commitOnly;
	}

	@Override
	protected boolean isAvailable()
	{
		return super.isAvailable() && commitOnly;
	}
}
