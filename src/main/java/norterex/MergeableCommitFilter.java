/*
 * Colour scheme for a commit list graph that dims commits according to their reachability from a
 * target commit. install wires up a selection listener and a content listener; each content change
 * re-reads the target and rebuilds the set of matching graph cells. With the filter enabled, cells
 * whose commit Reachability reports as reachable are dimmed; otherwise the unreachable ones are.
 * Two cells count as a branch pair only when both are dimmed, and nothing is ever highlighted.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
* Marks commits of a {@link CommitListPanel} by their reachability from a target commit.
*/
final class MergeableCommitFilter extends SelectionColorScheme
{
	public static MergeableCommitFilter install(CommitListPanel list, CommitId head, DisplayRef display)
	{
		GraphController controller = list.getGraph();

		list.setListener(head);
		final MergeableCommitFilter helper = new MergeableCommitFilter(controller, list, display);

		controller.addListener(new CommitSelectionListener(helper, false, display));
		controller.addListener((ContentChangeListener) () ->
		{
			// The target is taken only once the context's file node has a head commit.
			// rebuildFilter still runs when setTarget keeps the old target.
			helper.setTarget(list.requireCurrentContext(), head);
			helper.rebuildFilter();
		});
		return helper;
	}

	private final GraphController model;

	private final Set<GraphCell> matchingEntries = new HashSet<>();
	private final CommitListPanel host;

	private boolean filterEnabled;
	private CommitId targetCommit;

	private MergeableCommitFilter(GraphController model, CommitListPanel host, DisplayRef display)
	{
		super(model.getTheme(), display);

		this.model = model;
		this.host = host;
	}

	@Override
	protected boolean isHighlightedPair(GraphCell a, GraphCell b)
	{
		return false;
	}

	@Override
	protected boolean isBranchPair(GraphCell a, GraphCell b)
	{
		return isDimmedNode(a) && isDimmedNode(b);
	}

	@Override
	protected boolean isHighlightedNode(GraphCell entry)
	{
		return false;
	}

	@Override
	protected boolean isDimmedNode(GraphCell entry)
	{
		return matchingEntries.contains(entry);
	}

	/**
	 * Set whether the filter should be enabled.
	 * @param filterEnabled if filter should be enabled
	 */
	public void setFilterEnabled(boolean filterEnabled)
	{
		// Setting the current value again returns early and skips both the rebuild and the graph
		// refresh.
		if (this.filterEnabled == filterEnabled)
			return;

		this.filterEnabled = filterEnabled;

		rebuildFilter();
		model.refresh();
	}

	private void rebuildFilter()
	{
		ReviewContext root = host.getCurrentContext();
		if (root == null)
			return;

		// Clearing comes after the context check, so a missing context keeps the previous cells,
		// while a missing target leaves no cells dimmed.
		matchingEntries.clear();

		if (targetCommit == null)
			return;

		Reachability reachability = Reachability.computeReachability(Collections.singleton(targetCommit),
			root.getGraph(), false);
		if (filterEnabled)
			collectMergeable(reachability);
		else
			collectNonMergeable(reachability);
	}

	private void setTarget(ReviewContext root, CommitId head)
	{
		if (root == null)
			return;

		if (root.getFileNode().getHeadCommit() == null)
			return;

		this.targetCommit = head;
	}

	private void collectMergeable(Reachability reachability)
	{
		for (LogGraphCommit entry : (List<LogGraphCommit>) model.getCommits())
		{
			CommitId sref = entry.getCommitId();
			if (sref != null && reachability.isReachable(targetCommit, sref))
			{
				matchingEntries.add(entry.getGraphCell());
			}
		}
	}

	private void collectNonMergeable(Reachability reachability)
	{
		for (LogGraphCommit entry : (List<LogGraphCommit>) model.getCommits())
		{
			final CommitId id = entry.getCommitId();
			// Commits without an id are never added, in either mode.
			if (id != null && !reachability.isReachable(targetCommit, id))
			{
				matchingEntries.add(entry.getGraphCell());
			}
		}
	}
}
