package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Decides per commit whether it belongs to the filtered set.
 */
public interface CommitFilter extends ThrowingSupplier {
	
	boolean matchesCommit (@NotNull CommitId commit);
}
