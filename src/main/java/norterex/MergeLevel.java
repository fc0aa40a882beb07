package norterex;

import java.util.Arrays;

/**
 * Ordered position of a node in nested merges; immutable, append returns a copy.
 */
class MergeLevel {
	/*
	 * Sequence of positions. Two levels are compared element by element; on a common
	 * prefix, the shorter level counts as the greater one.
	 */
	private final int[] levels;

	protected static MergeLevel empty() {
		return new MergeLevel(new int[0]);
	}

	protected static MergeLevel append(MergeLevel base, int position) {
		int len = base.levels.length;
		int[] newLevels = Arrays.copyOf(base.levels, len + 1);
		newLevels[len] = position;
		return new MergeLevel(newLevels);
	}

	private
	MergeLevel(int[] levels) {
		this.levels = levels;
	}

	protected static boolean isGreater(MergeLevel a, MergeLevel b) {
		for (int i = 0; i < Math.min(a.levels.length, b.levels.length); i++) {
			int ca = a.levels[i];
			int cb = b.levels[i];
			if (ca > cb) {
				return true;
			} else if (ca < cb) {
				return false;
			}
		}
		// On an equal prefix the shorter level wins, e.g. [1] is greater than [1, 0]; equal levels
		// are not greater.
		return a.levels.length < b.levels.length;
	}
}
