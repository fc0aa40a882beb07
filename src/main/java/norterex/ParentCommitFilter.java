package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Filter that walks from a commit to its parents; acceptance, priority and processing are passed
 * to the base class after casting to LogWindowSelectionModel.
 */
class ParentCommitFilter extends AbstractCommitFilter {
	ParentCommitFilter(LogWindowSelectionModel commit, GraphController graph, RevelationListener selection, LastChangedProvider options, DialogParent dialogs) {
		super(commit, graph, selection, options, dialogs);
	}

	@Override
	protected List getRelatedCommits(LogGraphCommit commit) {
		return commit.getParents();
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
