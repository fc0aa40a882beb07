/*
 * Groups per-root settings into log, pull, push, merge and commit sections, each built over its
 * own child node of the same name, created if absent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RepositorySettings {
	private final LogSettings log;
	private final PullSettings pull;
	private final PushSettings push;
	private final MergeSettings merge;
	private final CommitSettings commit;

	public RepositorySettings(final SettingsNode settings) {
		log = new LogSettings(settings.getOrCreateChild("log"));
		pull = new PullSettings(settings.getOrCreateChild("pull"));
		push = new PushSettings(settings.getOrCreateChild("push"));
		merge = new MergeSettings(settings.getOrCreateChild("merge"));
		commit = new CommitSettings(settings.getOrCreateChild("commit"));
	}

	@NotNull
	public ContentProvider getLog() {
		return log;
	}

	@NotNull
	public RootsSettings getLogRootSettings() {
		// Log root settings live in the log node's rootSettings child, separate from the merge
		// section's logRootSettings child.
		return log.getRootSettings();
	}

	@NotNull
	public PullSettings getPull() {
		return pull;
	}

	@NotNull
	public PushSettings getPush() {
		return push;
	}

	public MergeSettings getMerge() {
		return merge;
	}

	@NotNull
	public DetectMovesState getCommit() {
		return commit;
	}
}
