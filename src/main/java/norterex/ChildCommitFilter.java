/*
 * Commit filter whose related commits are the child commits of a log graph commit. Acceptance,
 * match count and processing cast the node to LogWindowSelectionModel and hand it to the base
 * class acceptance check, priority and apply step.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class ChildCommitFilter extends AbstractCommitFilter {
	ChildCommitFilter(LogWindowSelectionModel commit, GraphController graph, RevelationListener selection, LastChangedProvider options, DialogParent dialogs) {
		super(commit, graph, selection, options, dialogs);
	}

	@Override
	protected List getRelatedCommits(LogGraphCommit commit) {
		return commit.getChildCommits();
	}

	@Override
	protected boolean isAcceptable(@NotNull GenericNode commit) {
		return super.isAcceptable((LogWindowSelectionModel) commit);
	}

	@Override
	protected int countMatches(@NotNull Object commit) {
		return super.priorityOf((LogWindowSelectionModel) commit);
	}

	@Override
	protected void processEntry(@NotNull Object commit) {
		super.applyCommit((LogWindowSelectionModel) commit);
	}
}
