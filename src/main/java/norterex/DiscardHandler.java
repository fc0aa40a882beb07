package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class DiscardHandler extends ContextAction {
	/**
	 * Only these statuses hold local changes that can be discarded.
	 */
	private static final Set discardableStates = FileStatus
	    .setOf(FileStatus.ADDED, FileStatus.COPIED, FileStatus.MISSING, FileStatus.MODIFIED, FileStatus.REMOVED);

	private static final Set mergeStates = RepoFlags.of(RepoFlags.WORKING, RepoFlags.STAGED);

	private final UiContext uiContext;

	final OperationOptions options;

	public DiscardHandler(@NotNull ActionContext context, @NotNull UiContext uiContext, @NotNull OperationOptions options) {
		super(context, options);
		this.uiContext = uiContext;
		this.options = options;

		init();
	}

	protected void discardAll(@NotNull ActionContext context) {
		StateFilter filter = new StateFilter(discardableStates);

		// a revision state is present: discard for its node
		RevisionState state = context.getRepoContext().getRevisionState();
		// A revision state (no file selected) offers the changes below its node in the dialog.
		if (state != null) {
			RepositoryGraphNode node = state.getRootNode();
			options.getHost().schedule(new DiscardStateTask(this, filter, node, node));

			return;
		}

		// Only files whose status is discardable are offered in the dialog.
		CommitEntryList model = CommitEntryList.fromSource(context.getFileSelection(), new StateFilter(discardableStates));
		showDiscardDialog(model);
	}

	protected boolean canDiscard(@NotNull ActionContext context) {
		if (context.getFileSelection().hasStatusIn(discardableStates)) {
			return true;
		}

		// The selection held no discardable file; an unavailable context ends the check here.
		if (context.isUnavailable()) {
			return false;
		}

		WorkingCopyContext repo = context.getRepoContext();
		// Still applicable when the repository has working or staged changes, even if none are
		// selected.
		return repo.isAvailable() && repo.hasAnyFlag(mergeStates);
	}


	void showDiscardDialog(CommitEntryList discardModel) {
		// An empty model gets a message instead of an empty dialog.
		if (discardModel.isEmpty()) {
			// no changed/modified files found to discard
			Dialogs.showMessage("shDiscardNoFilesFound", DiscardTexts.getDiscardTitle(),
			    "There is nothing to discard.", "No changed files were found in your repository.", false,
			    options.getDialogParent());
			return;
		}

		// create and show the dialog
		DiscardDialog dialog = new DiscardDialog(discardModel, uiContext, options.getDialogParent());
		dialog.open(new DiscardDialogCallback(this, dialog));
	}

	/**
	 * Submits the task to the output queue.
	 */
	void submitTask(DiscardTask command) {
		options.getHost().submit(command, new TaskName("Discard"));
	}

	/**
	 * Option dialog for "Merging" repository state.
	 */
	boolean confirmMergeReset(RepositoryGraph graph) {
		// If the repository state is "Merging", ask the user if he wants to reset his
		// working directory.
		if (graph != null && graph.getState() == RepositoryState.MERGING) {
			ConfirmDialog dialog = new ConfirmDialog("shDiscardConfirm", DiscardTexts.getDiscardTitle(),
			    "Do you want to reset your working directory?",
			    "Your working directory is in 'merging' state. You may reset it to get out of this state and freshly start over with the merge afterwards.",
			    DiscardTexts.getDiscardName(), false, options.getDialogParent());
			dialog.open(new MergeResetCallback(this, graph));
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Option dialog for "Unshelving" repository state.
	 */
	boolean resetMergeState(RepositoryGraph graph) {
		// If the repository state is "Unshelving", hand over to the unshelve action.
		if (graph != null && graph.getState() == RepositoryState.UNSHELVING) {
			UnshelveAction.confirmUnshelve(false, true, graph, options);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Option dialog for "Rebasing" repository state.
	 */
	boolean confirmRebaseReset(RepositoryGraph graph) {
		// If the repository state is "Rebasing", ask the user if he wants to reset his
		// working directory.
		if (graph != null && graph.getState() == RepositoryState.REBASING) {
			ConfirmDialog dialog = new ConfirmDialog("shDiscardRebaseReset", DiscardTexts.getDiscardTitle(),
			    "Do you want to reset your working directory?",
			    "Your working directory is in 'rebasing' state. You may reset it to get out of this state and freshly start over with the rebase afterwards.",
			    DiscardTexts.getDiscardName(), false, options.getDialogParent());
			dialog.open(new RebaseResetCallback(this, graph));
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Option dialog for cherrypicking repository state.
	 */
	boolean confirmCherryPickReset(RepositoryGraph graph) {
		// If the repository state is "Cherry-Picking", ask the user if he wants to reset his
		// working directory.
		if (graph != null && graph.getState() == RepositoryState.CHERRY_PICKING) {
			ConfirmDialog dialog = new ConfirmDialog("shDiscardCherryPickReset", DiscardTexts.getDiscardTitle(),
			    "Do you want to reset your working directory?",
			    "Your working directory is in 'cherry-picking' state. You may reset it to get out of this state and freshly start over with the cherry-pick afterwards.",
			    DiscardTexts.getDiscardName(), false, options.getDialogParent());
			dialog.open(new CherryPickResetCallback(this, graph));
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected boolean isApplicable(@NotNull GenericNode node) {
		return canDiscard((ActionContext) node);
	}

	@Override
	protected void perform(@NotNull Object o) {
		discardAll((ActionContext) o);
	}
}
