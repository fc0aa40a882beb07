/*
 * Immutable holder of an optional revision, branch item and tag path, set once in the constructor
 * and read through getters. EMPTY is a shared instance with all three null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class CommitHolder {
	public static final CommitHolder EMPTY = new CommitHolder(null, null, null);

	private final GitRevision commit;
	private final ActionItem branch;
	@Nullable
	private final RepoPath tag;

	public CommitHolder(@Nullable GitRevision commit, @Nullable ActionItem branch, @Nullable RepoPath tag) {
		this.commit = commit;
		this.branch = branch;
		this.tag = tag;
	}

	@Nullable
	public GitRevision getCommit() {
		return commit;
	}

	@Nullable
	public ActionItem getBranch() {
		return branch;
	}

	@Nullable
	public RepoPath getTag() {
		return tag;
	}
}
