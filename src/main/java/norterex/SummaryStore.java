/*
 * Finds and stores a Summary per repository. create returns a NullSummaryStore, which remembers
 * nothing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SummaryStore {
	@Nullable
	Summary find(@NotNull RepositoryRoot repository);

	void put(@NotNull RepositoryRoot repository, @Nullable Summary summary);

	static SummaryStore create() {
		return new NullSummaryStore();
	}
}
