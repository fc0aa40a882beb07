/*
 * Periodically compares the repository's current head commit with the one the refresh context last
 * recorded, and requests a refresh when they differ. Two heads count as equal when both are
 * absent, or when their files and their end and start times all match. Removing a repository asks
 * for an early check, but only while a current commit is recorded.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Watches the repository HEAD commit and dispatches to update when it changes.
 */
final class HeadWatcher
		extends PeriodicTask
		implements ModelListener<LocalRepository> {

	private final RefreshContext owner;

	public static void install(RefreshContext owner, ListenerRegistry registry) {
		HeadWatcher result = new HeadWatcher(owner);
		registry.add(result);
	}

	private HeadWatcher(RefreshContext owner) {
		super(100, true, owner);

		this.owner = owner;
	}

	@Override
	protected void check() {
		CommitInfo currentHead = (CommitInfo) owner.getRepository().getHeadCommit();
		CommitInfo lastHead = (CommitInfo) owner.getCurrentCommit();

		if ((lastHead == null && currentHead == null) ||
				(lastHead != null && currentHead != null &&
				 lastHead.getFile().equals(currentHead.getFile()) &&
				 headKey(lastHead).equals(headKey(currentHead)))) {
			return;
		}

		owner.requestMode(Mode.REFRESH);
	}

	@Override
	public void handleAdded(@NotNull LocalRepository repository, boolean isRepositoryList) {
	}

	@Override
	public void handleRemoved(@NotNull LocalRepository repository, boolean isRepositoryList) {
		if (((CommitInfo) owner.getCurrentCommit()) == null) {
			return;
		}

		requestCheck();
	}

	private static @NotNull Object headKey(@NotNull CommitInfo headCommit) {
		// The pair of end time and start time is what the comparison uses to identify the commit.
		return new ControlPair(headCommit.getEndTime(), headCommit.getStartTime());
	}
}
