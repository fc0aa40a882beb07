/*
 * Builds the settings of one repository root from its settings node, giving each group its own
 * child node. Getters hand the groups out, throwing IllegalStateException instead of returning
 * null, and some groups are handed out under more than one type.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RepositoryRootSettings {
	private final RepositoryHealthTracker databaseCleanup;
	private final RepositoryLogSettings logSettings;
	private final RepositoryMergeSettings mergeSettings;
	private final LastRemoteBranchStore pushSettings;
	private final PushSettings push;
	private final CommitNotesStore commitNotes;
	private final JournalSettings journal;

	/**
	 * Each group works on a child node created if missing; the last remote branch store and the
	 * push settings share the same "push" child.
	 */
	public RepositoryRootSettings(SettingsNode config2) {
		databaseCleanup = new RepositoryHealthTracker(config2.getOrCreateChild("databaseCleanup"));
		logSettings = new RepositoryLogSettings(config2.getOrCreateChild("log"));
		mergeSettings = new RepositoryMergeSettings(config2.getOrCreateChild("merge"));
		pushSettings = new LastRemoteBranchStore(config2.getOrCreateChild("push"));
		push = new PushSettings(config2.getOrCreateChild("push"));
		commitNotes = new CommitNotesStore(config2.getOrCreateChild("commitNotes"));
		journal = new JournalSettings(config2.getOrCreateChild("journal"));
		// The "fetch" and "pull" children are removed on every construction, so whatever they held
		// is dropped from the node.
		config2.remove("fetch");
		config2.remove("pull");
	}

	@NotNull
	public RootSettingsProvider getMergeSettings() {
		RepositoryMergeSettings result = mergeSettings;
		if (result == null) {
			throwNullReturn(0);
		}

		return result;
	}

	@NotNull
	public LastRemoteBranchStore getPushSettings() {
		LastRemoteBranchStore result = pushSettings;
		if (result == null) {
			throwNullReturn(1);
		}

		return result;
	}

	/**
	 * Where the repository's Commit & Push pushed last, kept beside the last remote branch.
	 */
	@NotNull
	public PushSettings getPush() {
		return push;
	}

	@NotNull
	public RepositoryHealthTracker getDatabaseCleanup() {
		RepositoryHealthTracker result = databaseCleanup;
		if (result == null) {
			throwNullReturn(2);
		}

		return result;
	}

	/**
	 * When the repository was last found fine by its maintenance checks.
	 */
	@NotNull
	public HealthTracker getHealthTracker() {
		// Same object as getDatabaseCleanup and getTaskState return, seen here as a HealthTracker.
		return getDatabaseCleanup();
	}

	/**
	 * The state of the repository's maintenance tasks: when the repository was last found fine.
	 */
	@NotNull
	public TaskState getTaskState() {
		return getDatabaseCleanup();
	}

	@NotNull
	public RepositoryLogSettings getLogSettings() {
		RepositoryLogSettings result = logSettings;
		if (result == null) {
			throwNullReturn(3);
		}

		return result;
	}

	@NotNull
	public RootsSettings getRootSettings() {
		// Comes from the log settings rather than a field of its own, so the check guards what
		// their getRootSettings returns.
		RootsSettings result = logSettings.getRootSettings();
		if (result == null) {
			throwNullReturn(4);
		}

		return result;
	}

	@NotNull
	public CommitNotesStore getCommitNotes() {
		CommitNotesStore result = commitNotes;
		if (result == null) {
			throwNullReturn(5);
		}

		return result;
	}

	@NotNull
	public synchronized JournalSettings getJournal() {
		JournalSettings result = journal;
		if (result == null) {
			throwNullReturn(6);
		}

		return result;
	}

	/**
	 * The index i is not part of the message; every caller gets the same text.
	 */
	private static void throwNullReturn(int i) {
		String s = String.format("@NotNull method must not return null");
		throw new IllegalStateException(s);
	}
}
