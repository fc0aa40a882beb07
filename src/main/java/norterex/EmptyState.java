/*
 * Holds a source, path, branch range, depth, flags and entries as one value. EMPTY stands for the
 * state with nothing set. Every field except kind is final.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class EmptyState {
	public static final EmptyState EMPTY;
	@Nullable
	final LogSource source;
	@Nullable
	final IndexRange branch;
	final int depth;
	final Set flags;
	final List entries;
	RepoPath kind;

	public EmptyState(@Nullable LogSource source, @NotNull RepoPath kind, @Nullable IndexRange branch, int depth, @NotNull Set flags, @NotNull List entries) {
		this.source = source;
		this.kind = kind;
		this.branch = branch;
		this.depth = depth;
		this.flags = flags;
		this.entries = entries;
	}

	static {
		// EMPTY has no source or branch, the root path, depth zero and empty immutable
		// collections.
		EMPTY = new EmptyState(null, RepoPath.ROOT, null, 0, Collections.emptySet(), Collections.emptyList());
	}
}
