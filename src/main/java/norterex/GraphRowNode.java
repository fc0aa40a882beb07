package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Row position is -1 until set; isVisible reports the fresh flag.
 */
public abstract class GraphRowNode extends TreeNodeBase implements GraphRowInfo, NodeTrait {

	/**
	 * Cleared by {@link #markStale()}.
	 */
	private boolean fresh = true;

	/**
	 * @see #collectRefs(List)
	 */
	private List children = java.util.Collections.emptyList();

	private int position = -1;

	private final boolean leaf;

	private int order;

	protected static void copyFields (GraphRowNode src, GraphRowNode nue, Map clonables) {
		// Copies own a new children list so later collectRefs calls do not affect the source.
		nue.fresh = src.fresh;

		nue.children = new ArrayList(src.children);
		nue.position = src.position;
		nue.order = src.order;

		TreeNodeBase.copyFields(src, nue, clonables);
	}

	protected GraphRowNode (@Nullable CommitId ref, boolean leaf) {
		super(ref);
		this.leaf = leaf;
	}

	@Nullable
	private GraphCell graphCell;

	/**
	 * The model whose rows the node was last given as; null before that.
	 */
	@Nullable
	private GraphModel owner;

	@Nullable
	public GraphModel getOwner () {
		return owner;
	}

	void setOwner (@Nullable GraphModel owner) {
		this.owner = owner;
	}

	/**
	 * The cell the graph draws for the row, created on first use; rows that keep their own cell
	 * return that one.
	 */
	public GraphCell getGraphCell () {
		if (graphCell == null) {
			graphCell = new GraphCell(this, this);
		}
		return graphCell;
	}

	@Override
	public final boolean isVisible () {
		return fresh;
	}

	@Override
	public final String toString () {
		CommitId id = getRef();
		// A null reference prints as null after the position, e.g. "[-1] null".
		return ("[" + this.position + "] " + (id != null ? CommitIdFormat.shorten(id) : getRef()));
	}

	@Override
	public final long getPositionAsLong () {
		// Widens the int position; an unset position gives -1.
		return position;
	}

	@Override
	public final int getRowIndex () {
		return position;
	}

	protected void addChild (GraphRowNode node) {
		super.addChild(node);
	}

	protected void removeChild (GraphRowNode node) {
		super.removeChild(node);
	}

	/**
	 * Returns the list set by {@link #collectRefs(List)} as an unmodifiable list.
	 */
	public final List getCollectedRefs () {
		// Mutating the returned list throws, so callers must use collectRefs.
		return Collections.unmodifiableList(children);
	}

	/**
	 * The graph parents of the row's commit.
	 */
	public abstract List getParents ();

	public final boolean isLeaf () {
		return leaf;
	}

	/**
	 * Clears the flag returned by {@link #isVisible()}.
	 */
	public final void markStale () {
		this.fresh = false;
	}

	/**
	 * Sets the flag returned by {@link #isVisible()} again, undoing {@link #markStale()}.
	 */
	public final void refresh () {
		this.fresh = true;
	}

	/**
	 * Sets the row position.
	 */
	protected void setPosition (int pos) {
		this.position = pos;
	}

	/**
	 * Stores a copy of the given references.
	 */
	protected void collectRefs (List refs) {
		// An empty input shares the immutable empty list instead of allocating.
		this.children = refs.size() > 0 ? new ArrayList(refs) : Collections.emptyList();
	}

	/**
	 * @see #order
	 */
	void setOrder (int order) {
		this.order = order;
	}

	/**
	 * @see #order
	 */
	public final int getOrder () {
		return order;
	}

	@Override
	protected void removeChild (TreeNodeBase node) {
		removeChild((GraphRowNode) node);
	}

	@Override
	protected void addChild(TreeNodeBase node) {
		addChild((GraphRowNode) node);
	}
}
