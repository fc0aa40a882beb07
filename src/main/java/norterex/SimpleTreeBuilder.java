/*
 * Filtering tree builder on top of TreeBuilderBase. addNode copies only the rows the matcher
 * accepts, giving each copy the entries pending at its row, sorted, as children. The copy keeps
 * the original's row index and is marked stale before the sink receives it. Entries that reach no
 * matching row end in the base's unmatched list, which collect returns only when visibleOnly is
 * set.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public class SimpleTreeBuilder extends TreeBuilderBase implements TreeBuilder {

	private final NodeCopier factory;
	private final Sink sink;
	private final NodeMatcher matcher;

	public SimpleTreeBuilder (NodeCopier factory, Sink sink, NodeMatcher matcher) {
		this.factory = factory;
		this.sink = sink;
		this.matcher = matcher;
	}

	@NotNull
	protected CommitId keyOf (GraphRowNode node) {
		return node.getRef();
	}

	@NotNull
	protected List childrenOf (GraphRowNode node) {
		return node.getCollectedRefs();
	}

	protected boolean addNode (GraphRowNode original, Function children, ProgressMonitor progress) {
		// Returning false makes the base hand this row's pending entries to its first child ref,
		// or to unmatched when it has none.
		if (!this.matcher.doesMatch(original, progress)) {
			return false;
		}

		GraphRowNode copy = (GraphRowNode) this.factory.createFrom(original, (List) children.apply(original), true);
		copy.setPosition(original.getRowIndex());
		// Clears the visible flag, so each copy reports isVisible false until refresh is called.
		copy.markStale();
		this.sink.consume(copy);
		return true;
	}

	@Override
	public Set collect (boolean visibleOnly, @NotNull NodeCreator cr) {
		return visibleOnly ? new HashSet(getUnmatched()) : Collections.emptySet();
	}

	@Override
	public boolean isComplete () {
		return false;
	}

	@Override
	protected boolean addNode (Object original, Function children, ProgressMonitor progress) {
		return addNode((GraphRowNode) original, children, progress);
	}

	@NotNull
	@Override
	protected Collection childrenOf (Object node) {
		return childrenOf((GraphRowNode) node);
	}

	@NotNull
	@Override
	protected CommitId keyOf (Object node) {
		return keyOf((GraphRowNode) node);
	}

	@Override
	public boolean build (GraphRowNode node, CommitId[] childRefs, ProgressMonitor progress) {
		return super.build(node, childRefs, progress);
	}
}
