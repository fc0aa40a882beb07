package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Adds untracked or ignored files, either those of the file selection
 * or those the user chooses from a scan of the current repository.
 */
public final class AddActionController
	extends ActionControllerBase
{
	/**
	 * The statuses of files that can be added.
	 */
	private static final Set TARGET_STATES = FileStatus.setOf(FileStatus.UNTRACKED, FileStatus.IGNORED);
	private static final Set ALLOWED_STATES = RepoStates.setOf(RepoStates.STATE_A, RepoStates.STATE_B);

	final UiContext ui;

	public AddActionController(@NotNull ActionContext context, @NotNull UiContext ui, @NotNull ActionHost host) {
		super(context, host);
		this.ui = ui;
		// init() runs last, after ui has been assigned.
		init();
	}

	protected void runAdd(@NotNull ActionContext context) {
		// A file selection takes precedence; the repository scan runs only when no files are
		// selected.
		if(context.getFileSelection().hasFiles()) {
			// Add the matching files of the selection.
			AddSelection addSelection = CommitEntryList.fromSource(context.getFileSelection(), new StateFilter(TARGET_STATES)).getAddSelection();
			addFiles(addSelection);
		} else {
			// Scan the current repository and let the user choose.
			RevisionState revision = context.getSelectionState().getRevisionState();
			// Check preconditions.
			if(revision != null) {
				// When no revision exists, runAdd does nothing; canAdd also returns false in that
				// case.
				DataSource repository = revision.getRepository();
				host.getOperationHost().submit(new AddResultHandler(this, new StateFilter(TARGET_STATES), repository));
			}
		}
	}

	protected boolean canAdd(@NotNull ActionContext context) {
		FileSelection selection = context.getFileSelection();
		// A file selection is decided by the states of its files.
		if(selection.hasFiles())
			return selection.containsAll(TARGET_STATES);
		// Otherwise the repository must be valid and in one of the allowed states.
		RevisionSelectionState repositoryState = context.getSelectionState();
		RevisionState revision = repositoryState.getRevisionState();
		if(revision == null)
			return false;
		RepositoryGraph repositoryGraph = (RepositoryGraph)revision.getGraph();
		// A graph that is missing or not VALID disables the action even when the state would allow
		// it.
		if(repositoryGraph == null || repositoryGraph.getValidity() != RootValidity.VALID)
			return false;
		return repositoryState.matchesAny(ALLOWED_STATES);
	}

	void addFiles(AddSelection addSelection) {
		host.getOperationHost().submit(new AddChangesOperation(addSelection.getPaths()), new TaskName(AddStrings.getAddLabel()));
	}

	@Override
	protected boolean accepts(@NotNull GenericNode node) {
		return canAdd((ActionContext) node);
	}

	@Override
	protected void performOn(@NotNull Object obj) {
		runAdd((ActionContext) obj);
	}
}
