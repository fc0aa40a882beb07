package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decides per commit whether it belongs to the filtered set.
 */
public interface CommitFilter extends ThrowingSupplier {
	
	boolean matchesCommit (@NotNull CommitId commit);

	/**
	 * The filter of the repository's working directory parent, which matches only that commit;
	 * null while the working directory has no parent yet.
	 */
	@Nullable
	static CommitFilter create (@NotNull LocalHgRepository repository) {
		final CommitId parent = repository.getRepoState().getWorkingParent();
		return parent != null ? new ValueHolder(parent) : null;
	}
}
