/*
 * Acts on the selected commit to reword its message, delegating both the accept check and the
 * execution to an EditCommitMessagePresenter. Its keystroke is bound once through super, and its
 * state is re-evaluated whenever the selection node notifies a change.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EditCommitMessageDialog extends AbstractFileAction
{
	@NotNull
	private final PresenterBase presenter;

	public EditCommitMessageDialog( @NotNull ActionContext selection, @NotNull ActionOptions commandContext, @NotNull HgOutgoingCommitsView view, @NotNull CommitSourceFactory commitSourceFactory, @NotNull UiContext uiContext )
	{
		super( "Edit Commit Message", selection, commandContext );

		presenter = new EditCommitMessagePresenter( this, view, new ViewFactory( commitSourceFactory ), null, commandContext, uiContext );
		super.bindKeystroke( presenter.createBinding( this ) );
		// The state follows the window's selection, as that of the squash action.
		initialize();
		( (GenericNode)(Object)selection ).addListener( this::initialize );
	}

	/**
	 * Left empty so that later binding calls have no effect; the constructor binds through
	 * super.bindKeystroke to get past it.
	 */
	@Override
	public void bindKeystroke( @Nullable final KeystrokeBinding keystroke )
	{
	}

	@Override
	protected boolean accepts( @NotNull ActionContext selection )
	{
		return presenter.accepts( selection.getCommitItem() );
	}

	@Override
	protected void perform( @NotNull ActionContext selection )
	{
		presenter.perform( selection.getCommitItem() );
	}
}
