/*
 * Context action that checks a log selection or revision state and, when performed, asks the
 * UpdateJob built in the constructor to confirm and run the update.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class WorkingCopyUpdateHandler extends ContextAction {
	private final FileDeleteAction updater;

	public WorkingCopyUpdateHandler(ActionContext context, OperationOptions options, BackgroundContext actions) {
		super(context, options);
		updater = new UpdateJob(this, options.getHost(), options.getDialogParent(), actions);

		init();
	}

	protected boolean isEnabled(@NotNull ActionContext context) {
		LogFileSelection selection = context.getLogFileSelection();
		// A single-revision selection decides alone through its editable flag; otherwise a
		// revision state with the WORKING flag set and a path other than the root is needed.
		if (selection.isSingleRevision()) {
			return selection.isEditable();
		}

		WorkingCopyContext repo = context.getRepoContext();
		RevisionState state = repo.getRevisionState();
		return state != null && repo.hasFlags(RepoFlags.of(RepoFlags.WORKING))
		    && !state.getPath().equals(RepoPath.ROOT);
	}

	protected boolean isVisible(@NotNull ActionContext context) {
		RevisionState state = context.getRepoContext().getRevisionState();
		// Shown when there is no revision state or its state info is not ready.
		return state == null || !state.getStateInfo().isReady();
	}

	protected void performUpdate(@NotNull ActionContext context) {
		LogFileSelection selection = context.getLogFileSelection();
		// Revisions are passed only for a single-revision selection, else null, alongside the
		// revision state.
		updater.confirmDelete(((selection.isSingleRevision()) ? selection.getRevisions() : null),
		    context.getRepoContext().getRevisionState());
	}

	@Override
	protected boolean isApplicable(@NotNull GenericNode node) {
		return isEnabled((ActionContext) node);
	}

	@Override
	protected boolean isVisible(@NotNull Object o) {
		return isVisible((ActionContext) o);
	}

	@Override
	protected void perform(@NotNull Object o) {
		performUpdate((ActionContext) o);
	}
}
