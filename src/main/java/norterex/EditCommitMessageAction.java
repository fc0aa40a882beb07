/*
 * Edits a commit's message in an editor dialog whose panel comes from a commit message task
 * factory. A selection stands for its own change or, failing that, its fallback change. The last
 * commit is saved through the last-commit message action, any other commit through the base
 * dialog.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("SynchronizeOnNonFinalField")

public final class EditCommitMessageAction
	extends EditorDialog<LogWindowSelectionModel>
{
	public EditCommitMessageAction(@NotNull RepositoryModel commit, @NotNull RepoView repositoryModel, @NotNull RewriteResultListener options, @NotNull PushedCommitsChecker pushedCommits)
	{
		super("Edit Commit Message", commit, repositoryModel, pushedCommits);

		this.repository = repositoryModel;
		
		this.editor = new CommitMessageTaskFactory(this, options, new RepoViewAdapter(repositoryModel), repositoryModel.getCommits(), repositoryModel, repositoryModel.getStatus(), repositoryModel);
		
		setEditor(this.editor.createPanel(this));
	}

	@Override
	@SuppressWarnings("PublicMethodNotExposedInInterface")
	protected boolean canSubmit(@NotNull LogCommitSelection viewState)
	{
		// Submitting is also allowed with nothing selected, as long as the selection still carries
		// a fallback change.
		return this.editor.canSubmit(viewState) || (viewState.getItems().isEmpty() && (viewState.getFallbackChange() != null));
	}

	@Override
	protected void save(LogCommitSelection state)
	{
		final Change item = resolveItem(state);
		// Without any change there is nothing to save.
		if (item == null)
			return;
		if (item.isLastCommit())
			EditLastCommitMessageAction.launch(item.getRepository(), this.repository);
		else
			super.save(state);
	}

	@Override
	protected void apply(@NotNull LogCommitSelection viewState)
	{
		this.editor.apply(viewState);
	}

	@Override
	@SuppressWarnings("RedundantIfStatement")
	protected int compareEntries(@NotNull LogWindowSelectionModel other)
	{
		// Compares only by whether the other model's path filter resolves to a change: 1 if it
		// does, -1 otherwise; this action's own state plays no part.
		final Change item = resolveItem(other.getPathFilter());
		if (item != null)
			return 1;
		return -1;
	}

	@Nullable
	private Change resolveItem(LogCommitSelection viewState)
	{
		Change item = viewState.getChange();
		if (item == null)
			item = viewState.getFallbackChange();
		return item;
	}

	@SuppressWarnings("FieldCanBeLocal")
	private final CommitEditor editor;
	private final RepoView repository;
}
