package norterex;

import org.jetbrains.annotations.NotNull;

public final class TodoEntry {
	public final CommitId commit;
	public final CommitInfo3 commitInfo;
	public final boolean pick;

	TodoEntry(final @NotNull CommitId commit,
			  final @NotNull CommitInfo3 commitInfo,
			  final boolean pick) {
		this.commit = commit;
		this.commitInfo = commitInfo;
		this.pick = pick;
	}
}
