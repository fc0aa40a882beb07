package norterex;

/**
 * Equality is based on the identity of the target node.
 */
class ParentEdge {
	/**
	 * Index of this parent in the child's parent list; 0 is the first parent.
	 */
	final TopoNode target;
	final int index;
	/**
	 * Set when a matching node reaches the child of this edge over it.
	 */
	boolean marked;

	protected ParentEdge(TopoNode target, int index) {
		this.target = target;
		this.index = index;
	}

	@Override
	public int hashCode() {
		return this.target.hashCode();
	}

	@Override
	public boolean equals(Object other) {
		// A null argument throws here instead of returning false.
		if (other.getClass() == ParentEdge.class) {
			ParentEdge that = (ParentEdge) other;
			return this.target == that.target;
		}
		return false;
	}
}
