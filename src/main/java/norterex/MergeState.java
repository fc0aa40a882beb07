/*
 * Closed set of five merge states built through a private constructor. Callers compare states by
 * identity, so the isX checks use == against the shared constants, and toString returns the label.
 */
package norterex;

public final class MergeState implements MergeChangeKind {
	public static final MergeState EQUAL = new MergeState("equal");
	public static final MergeState CHANGED = new MergeState("changed");
	public static final MergeState ADDED = new MergeState("added");
	public static final MergeState REMOVED = new MergeState("removed");
	public static final MergeState CONFLICTED = new MergeState("conflicted");

	private final String label;

	private MergeState(String label) {
		this.label = label;
	}
	
	@Override public String toString() {
		return label;
	}

	public boolean isAdded() {
		return this == ADDED;
	}

	@Override public boolean isRemoved() {
		return this == REMOVED;
	}

	public boolean isChanged() {
		return this == CHANGED;
	}

	@Override public boolean isEqual() {
		return this == EQUAL;
	}

	public boolean isConflicted() {
		return this == CONFLICTED;
	}
}
