/*
 * Picks one follow-up for the holder in the current action state. Checks run in a fixed order:
 * conflict solving, then manual merge, then rebase. A conflicted entry therefore never reaches the
 * comparison or rebase branches, and an entry that needs a comparison never starts a rebase.
 */
package norterex;

import java.io.IOException;
import java.util.Collections;

public final class ConflictHandler {
	private final ActionStateSource state;
	private final ConflictSolveHandler errorReporter;
	private final BatchOperation taskRunner;
	private final RepoView taskQueue;
	private final ComparisonController mergeHandler;

	public ConflictHandler(ActionStateSource state, ConflictSolveHandler errorReporter, BatchOperation taskRunner,
	                       ComparisonController mergeHandler, RepoView taskQueue) {
		this.state = state;
		this.errorReporter = errorReporter;
		this.taskRunner = taskRunner;
		this.taskQueue = taskQueue;
		this.mergeHandler = mergeHandler;
	}

	/**
	 * Returns false only when there is no holder. Every other path returns true, including the
	 * last one, where none of the three checks matched.
	 */
	public boolean dispatch() {
		ActionState actionState = state.getActionState();
		IndexStatusHolder filters = actionState.getFilters();
		if (filters == null) {
			return false;
		}

		final RepoNode node = filters.getNode();
		if (needsConflictSolving(filters)) {
			// With a merge target set, only the conflict error report is shown. Otherwise the
			// solver is opened on a background task with a fresh client environment for the
			// holder's repository.
			if (filters.getMergeTarget() != null) {
				ConflictErrors.report(actionState.getSource(), taskQueue, errorReporter);
			} else {
				taskQueue.getFileTree().runTask((factory, options, monitor, parent) -> {
					try (RepositoryClientEnvironment environment = ((ClientEnvironmentFactory) factory)
							.createClientEnvironment(filters.getRepository())) {
						return ConflictSolverOperation.openSolver(node, environment, errorReporter,
								taskQueue.getFileTree(), parent);
					} catch (SolverUnavailableException ex) {
						// If the solver is unavailable, the task returns a result that shows the
						// same error report later. An IOException becomes an
						// OperationFailedException that names the node.
						return dialogParent -> ConflictErrors.report(actionState.getSource(), taskQueue, errorReporter);
					} catch (IOException e) {
						throw new OperationFailedException("Could not open Conflict Solver for '" + node.getName() + "'.", e);
					}
				});
			}
			return true;
		}

		if (needsManualMerge(filters)) {
			mergeHandler.compareSelection(Collections.singleton(filters));
			return true;
		}

		if (needsRebase(filters)) {
			RebaseBatchAction.startBatch(Collections.singletonList(node), taskRunner, taskQueue);
			return true;
		}

		return true;
	}

	private boolean needsConflictSolving(IndexStatusHolder filters) {
		return filters.getIndexStatus() == IndexStatus.CONFLICTED;
	}

	/**
	 * Tracing the conditions: a tracked entry whose status type is not clean returns true; a clean
	 * one returns true only if its status is not STAGED and counts as conflicted. Untracked
	 * entries, and everything else, fall back to whether the merge handler resolves a file for the
	 * holder.
	 */
	private boolean needsManualMerge(IndexStatusHolder filters) {
		IndexStatusType cw = filters.getStatusType();
		if (cw != IndexStatusType.UNTRACKED) {
			IndexStatus bl = filters.getIndexStatus();
			if (bl != IndexStatus.STAGED || !IndexStatusType.isClean(cw)) {
				if (!IndexStatusType.isClean(cw) || IndexStatus.isConflicted(bl)) {
					return true;
				}
			}
		}

		return mergeHandler.resolveFile(filters) != null;
	}

	/**
	 * A MISSING status type is never rebased, whatever its index status; a CLEAN index status is
	 * never rebased either.
	 */
	private boolean needsRebase(IndexStatusHolder filters) {
		return filters.getStatusType() != IndexStatusType.MISSING && filters.getIndexStatus() != IndexStatus.CLEAN;
	}
}
