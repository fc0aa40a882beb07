/*
 * Dialog for editing a commit's author that hands its form, its submit check and the edit itself
 * to one AuthorEditHelper built in the constructor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Dialog to edit the author of a commit.
 */

@SuppressWarnings("SynchronizeOnNonFinalField")
public final class EditAuthorDialog
	extends EditorDialog
{
	public EditAuthorDialog(@NotNull RepositoryModel commit ,@NotNull RepoView repositoryModel, @NotNull RewriteResultListener options, @NotNull PushedCommitsChecker pushedCommits)
	{
		super("Edit Author", commit, repositoryModel, pushedCommits);
		
		// The helper has to exist before setEditor, because its createPanel builds the editor
		// panel passed there.
		this.authorEditor = new AuthorEditHelper(repositoryModel, options);
		
		super.setEditor(this.authorEditor.createPanel(this));
	}

	@Override
	@SuppressWarnings("PublicMethodNotExposedInInterface")
	protected boolean canSubmit(@NotNull LogCommitSelection viewState)
	{
		// Whether submitting is allowed is decided entirely by the helper for the given selection.
		return this.authorEditor.canSubmit(viewState);
	}

	@Override
	protected void apply(@NotNull LogCommitSelection viewState)
	{
		this.authorEditor.apply(viewState);
	}

	@SuppressWarnings("FieldCanBeLocal")
	private final AuthorEditHelper authorEditor;
}
