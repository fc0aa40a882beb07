/*
 * Supplies the two task kinds a commit editor over Change entries needs. submitTask schedules an
 * ApplyChangesTask on the view's file tree, which later calls back into this factory's
 * applyChanges with the commit's paths. createTask builds a CommandTask wired to the view's
 * stashes and repository paths.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitMessageTaskFactory extends CommitEditor<Change>
{
	final EditCommitMessageAction parent;
	final RepoView repository;
	
	CommitMessageTaskFactory(EditCommitMessageAction parent, RewriteResultListener options, ViewAdapter repositoryViewAdapter, Preferences preferences, CommandContext commandContext, UiContext uiContext, RepoView repository)
	{
		super(options, repositoryViewAdapter, preferences, commandContext, uiContext);
		this.parent = parent;
		this.repository = repository;
	}

	@Override
	protected void submitTask(PushDecision decision, Change entry, DialogParent dialogParent)
	{
		// Repository and commit id come from the entry itself, not from the held view.
		this.repository.getFileTree().schedule(new ApplyChangesTask(this, entry.getRepository(), entry.getCommitId(), decision, entry));
	}

	@Override
	protected Command createTask(@NotNull Change entry, @NotNull String detailPattern, @Nullable String detail, @NotNull RewriteResultListener options, @NotNull Runnable directRefresher)
	{
		// The same direct refresher is passed through unchanged.
		return new CommandTask(entry.getRepository(), entry.getCommitId(), detailPattern, detail, options, this.repository.getStashes(), directRefresher, this.repository.getRepositoryPaths());
	}
}
