/*
 * Action that, while a repository is being rebased, asks for confirmation and then skips the
 * current patch. isEnabled allows it only in the REBASING state; perform checks repository and
 * working tree, then opens a ConfirmDialog whose SkipPatchRunner asks the subclass's
 * createOperation for the operation and runs it on the file tree. createSkipConfirm builds the
 * confirming variant with fixed texts.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SkipPatchAction extends AbstractRepoAction {
	@NotNull
	private final String key;
	private final String message;
	private final String title;
	private final String button;

	@NotNull
	protected abstract AbstractRebaseOperation createOperation(final FileNode repository);

	public static SkipPatchAction createSkipConfirm(final RepoView repoView) {
		return new SkipPatchConfirmAction(
				"sgRebasingSkipConfirm",
				"Do you want to skip the current patch during the rebase?",
				RebaseTexts.getSkipTooltip(),
				"Skip Patch",
				repoView
		);
	}

	SkipPatchAction(final @NotNull String key,
					final String message,
					final String title,
					final String button,
					final RepoView repoView) {
		super(repoView);
		this.key = key;
		this.message = message;
		this.title = title;
		this.button = button;
	}

	@Override
	public boolean isEnabled(final @NotNull ActionContext ctx) {
		final FileNode repository = ctx.getFileNode();
		if (repository == null) {
			return false;
		}

		return repository.getState() == RepositoryState.REBASING;
	}

	@Override
	public void perform(final @NotNull ActionContext ctx) {
		// Relies on the context having a file node, the same condition isEnabled requires.
		final FileNode repository = Assertions.notNull(ctx.getFileNode());
		final DialogParent parent = repoView.getDialogParent();

		if (!AbstractRepoAction.checkRepository(repository, RebaseTexts.getRebaseName(), parent)) {
			return;
		}
		if (!AbstractRepoAction.checkWorkingTree(repository, RebaseTexts.getRebaseName(), parent)) {
			return;
		}

		// findCachedTask returns null here, so the flow always goes on to the confirmation dialog.
		final Result task = findCachedTask(repository);
		if (task != null) {
			task.runInEdt(parent);
			return;
		}

		// The runner receives this action so it can call createOperation and reach repoView.
		new ConfirmDialog(
				key,
				RebaseTexts.getRebaseName(),
				message,
				title,
				button,
				false,
				parent
		).open(new SkipPatchRunner(this, repository));
	}

	@Nullable
	private Result findCachedTask(final FileNode repository) {
		return null;
	}
}
