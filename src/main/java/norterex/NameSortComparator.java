package norterex;

import java.util.Comparator;

import org.jetbrains.annotations.Nullable;

/**
 * Orders branch nodes by short name and path items by path; any other node sorts after them and
 * compares equal to other such nodes.
 */
class NameSortComparator implements Comparator {
	private final boolean ignoreCase;

	protected NameSortComparator(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}

	public int compareNodes(Paintable x, Paintable y) {
		String name1 = nameOf(x);
		String name2 = nameOf(y);
		// Unnamed nodes sort after named ones and keep their relative order under a stable sort.
		if (name1 == null || name2 == null) {
			return name1 == null ? (name2 == null ? 0 : 1) : -1;
		}
		return Comparators.compare(name1, name2, ignoreCase);
	}

	private @Nullable String nameOf(Paintable x) {
		if (x instanceof GitBranchNode) {
			return ((GitBranchNode)x).getShortName();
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
