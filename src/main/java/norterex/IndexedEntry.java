/*
 * Pairs a repository with a non-negative index and an optional, mutable label.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class IndexedEntry {

	@NotNull
	final RootedRepository key;

	final int index;

	@Nullable
	String label;

	protected IndexedEntry (@NotNull RootedRepository key, int index) {
		// Rejects a negative index before any field is set.
		Assertions.check(index >= 0);
		this.key = key;
		this.index = index;
	}
}
