/*
 * A SummaryStore that keeps nothing: find always returns null and put discards its arguments.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NullSummaryStore implements SummaryStore {
	@Override
	@Nullable
	public Summary find(@NotNull RepositoryRoot repository) {
		return null;
	}

	@Override
	public void put(@NotNull RepositoryRoot repository, @Nullable Summary summary) {
	}
}
