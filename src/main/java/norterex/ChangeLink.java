/*
 * Immutable value that pairs a required head path with an optional base path, commit id and file
 * mode, and has no logic beyond its getters.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChangeLink {

	@NotNull private final RepoPath head;
	@Nullable private final CommitId ref;
	@Nullable private final GitFileMode upstream;
	@Nullable private final RepoPath base;

	/**
	 * Only head is required, and base comes second, before ref and upstream. Callers must check
	 * the other getters for null.
	 */
	public ChangeLink(
			@NotNull final RepoPath head,
			@Nullable final RepoPath base,
			@Nullable final CommitId ref,
			@Nullable final GitFileMode upstream
	) {
		this.head = head;
		this.base = base;
		this.ref = ref;
		this.upstream = upstream;
	}

	@NotNull
	public RepoPath getHead() {
		return head;
	}

	@Nullable
	public RepoPath getBase() {
		return base;
	}

	@Nullable
	public CommitId getRef() {
		return ref;
	}

	@Nullable
	public GitFileMode getUpstream() {
		return upstream;
	}

}
