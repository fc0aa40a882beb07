package norterex;

import org.jetbrains.annotations.NotNull;

public final class TodoEntry {
	public final CommitId commit;
	public final GitCommitInfo commitInfo;
	public final boolean pick;

	TodoEntry(final @NotNull CommitId commit,
			  final @NotNull GitCommitInfo commitInfo,
			  final boolean pick) {
		this.commit = commit;
		this.commitInfo = commitInfo;
		this.pick = pick;
	}
}
