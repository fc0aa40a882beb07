package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pairs a repository with a non-negative index; the label may stay null.
 */
class IndexedEntry {

	@NotNull
	final Repository7 key;

	final int index;

	@Nullable
	String label;

	protected IndexedEntry (@NotNull Repository7 key, int index) {
		// Rejects negative indexes at construction.
		Assertions.check(index >= 0);
		this.key = key;
		this.index = index;
	}
}
