/*
 * Creates the reword operation for a commit. The inherited CommitItem overload casts the item to
 * CommitRow and delegates to the CommitRow overload, which asserts that no duration is given and
 * builds a RewordCommitOperation from the row's repository and commit id.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class EditCommitMessagePresenter extends PresenterBase
{
	@NotNull
	final EditCommitMessageDialog dialog;

	EditCommitMessagePresenter( EditCommitMessageDialog dialog, RewriteResultListener view, ViewFactoryApi viewFactory, Preferences preferences, CommandContext commandContext, UiContext uiContext )
	{
		super( view, viewFactory, preferences, commandContext, uiContext );
		this.dialog = dialog;
	}

	protected Operation createTask( @NotNull CommitRow subject, @NotNull String content, @Nullable String maxDuration, @NotNull RewriteResultListener options3, @NotNull Runnable closeDialog )
	{
		// Rewording takes no duration, so any non-null value fails this check.
		Check.isTrue( maxDuration == null );
		return new RewordCommitOperation( subject.getRepository(), subject.getCommitId(), content, options3, closeDialog );
	}

	@Override
	protected Operation createTask( @NotNull CommitItem subject, @NotNull String content, @Nullable String maxDuration, @NotNull RewriteResultListener options3, @NotNull Runnable closeDialog )
	{
		// The cast throws ClassCastException for any item that is not a CommitRow.
		return createTask( (CommitRow)subject, content, maxDuration, options3, closeDialog );
	}
}
