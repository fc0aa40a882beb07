package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Per-repository slot for a ReviewState: getSession returns the current entry or null, and
 * setSession stores an entry, which may be null.
 */
public interface ReviewStateStore {

	@Nullable
	ReviewState getSession(@NotNull RootedRepository repository);

	void setSession(@NotNull RootedRepository repository, @Nullable ReviewState entry);
}
