/*
 * Read-only access to a commit id, a ref and a branch status.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface StatusInfoProvider {
	public @Nullable CommitId getEntry();
	@NotNull
	public GitRef getRevision();
	@NotNull
	public BranchStatus getFilter();
}
