package norterex;

import java.util.Comparator;

import org.jetbrains.annotations.Nullable;

/**
 * Orders branch nodes by short name and path items by path; any other node compares equal to
 * everything.
 */
class NameSortComparator implements Comparator {
	private final boolean ignoreCase;

	protected NameSortComparator(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}

	public int compareNodes(Paintable x, Paintable y) {
		String name1 = nameOf(x);
		String name2 = nameOf(y);
		// Returning 0 for unnamed nodes keeps their relative order under a stable sort.
		return name1 == null || name2 == null ? 0 : Comparators.compare(name1, name2, ignoreCase);
	}

	private @Nullable String nameOf(Paintable x) {
		if (x instanceof BranchNode2) {
			return ((BranchNode2)x).getShortName();
		}

		if (x instanceof PathItem) {
			return ((PathItem)x).getPath();
		}
		return null;
	}

	public @Override int compare(Object first, Object second) {
		return compareNodes((Paintable)first, (Paintable)second);
	}
}
