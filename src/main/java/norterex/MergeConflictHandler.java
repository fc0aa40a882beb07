/*
 * Context action that, for a conflicted selection, schedules a ConflictSolver on the operation
 * host; the same host is passed to the solver for its own use.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class MergeConflictHandler extends ContextAction {
	public static void submitConflictSolver(DataSource source, OperationHost host, ConflictSolveHandler solver) {
		host.schedule(new ConflictSolver(source, host, solver));
	}

	private final ConflictSolveHandler solver;

	private final OperationOptions options;

	public MergeConflictHandler(ActionContext context, ConflictSolveHandler solver, OperationOptions options) {
		super(context, options);
		this.solver = solver;
		this.options = options;

		init();
	}

	protected boolean isConflicted(@NotNull ActionContext context) {
		LogFileSelection selection = context.getLogFileSelection();
		if (selection.isEmpty()) {
			return false;
		}

		// Applicable only when the selection is non-empty and the selection's status is CONFLICT.
		return selection.getStatus() == FileStatus.CONFLICT;
	}

	protected void performConflictSolve(@NotNull ActionContext context) {
		// The file to solve comes from the selection's conflict source, not from each selected
		// entry.
		submitConflictSolver(context.getLogFileSelection().getConflictSource(), options.getHost(), solver);
	}

	@Override
	protected boolean isApplicable(@NotNull GenericNode node) {
		return isConflicted((ActionContext) node);
	}

	@Override
	protected void perform(@NotNull Object o) {
		performConflictSolve((ActionContext) o);
	}

}
