/*
 * Orders nodes newest first by timestamp when both have a positive one, and falls back to
 * NameSortComparator's case-sensitive order on equal or missing times.
 */
package norterex;

import java.util.List;
import java.util.Map;

class DateSortComparator extends NameSortComparator {
	private final Map childrenByName;

	protected DateSortComparator(Map childrenByName) {
		super(false);
		this.childrenByName = childrenByName;
	}

	public @Override int compareNodes(Paintable x, Paintable y) {
		long xTime = nameOf(x);
		long yTime = nameOf(y);
		if (xTime > 0 && yTime > 0) {
			int result = -Comparators.compare(xTime, yTime);
			if (result != 0) {
				return result;
			}
		}
		return super.compareNodes(x, y);
	}

	// A path item takes the timestamp of its first child.
	private long nameOf(Paintable x) {
		// Follows first children down through nested paths until a branch node is reached; a
		// missing or empty child list, or any other node kind, yields 0.
		while (true) {
			if (x instanceof GitBranchNode) {
				return ((BranchTreeRef)x).getTimestamp();
			}

			if (!(x instanceof PathItem)) {
				return 0L;
			}

			String path = ((PathItem)x).getPath();
			List children = (List)childrenByName.get(path);
			if (children == null || children.size() <= 0) {
				break;
			}
			x = (Paintable)children.get(0);
		}
		return 0L;
	}

	public @Override int compare(Object first, Object second) {
		return compareNodes((Paintable)first, (Paintable)second);
	}
}
