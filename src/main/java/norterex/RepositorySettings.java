package norterex;

import org.jetbrains.annotations.NotNull;

public final class RepositorySettings {
	private final LogSettings log;
	private final PullSettings pull;
	private final PushSettings push;
	private final MergeSettings merge;
	private final CommitSettings commit;

	/**
	 * Each group of settings lives in its own child node, keyed by name, under the node of the
	 * root.
	 */
	public RepositorySettings(final SettingsNode settings) {
		log = new LogSettings(settings.getOrCreateChild("log"));
		pull = new PullSettings(settings.getOrCreateChild("pull"));
		push = new PushSettings(settings.getOrCreateChild("push"));
		merge = new MergeSettings(settings.getOrCreateChild("merge"));
		commit = new CommitSettings(settings.getOrCreateChild("commit"));
	}

	@NotNull
	public ContentProvider getLog() {
		final ContentProvider result = log;
		return result;
	}

	@NotNull
	public RootsSettings getLogRootSettings() {
		final RootsSettings result = log.getRootSettings();
		return result;
	}

	@NotNull
	public PullSettings getPull() {
		final PullSettings result = pull;
		return result;
	}

	@NotNull
	public PushSettings getPush() {
		final PushSettings result = push;
		return result;
	}

	/**
	 * Unlike the other getters, this one carries no NotNull annotation.
	 */
	public MergeSettings getMerge() {
		return merge;
	}

	@NotNull
	public DetectMovesState getCommit() {
		final DetectMovesState result = commit;
		return result;
	}
}
