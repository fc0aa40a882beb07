package norterex;

import java.util.Date;

public final class RepositoryHealthTracker implements RepositoryHealthView, HealthTracker, TaskState {
	private final Config2 settings;
	private Date lastOkTime;

	/**
	 * Loads the last time the repository was known to be OK; it may be null if it was never
	 * stored.
	 */
	public RepositoryHealthTracker(Config2 settings) {
		this.settings = settings;
		lastOkTime = PartWriter.readDate("lastKnownTimeWhereRepositoryWasOK", settings);
	}

	@Override
	public Date getLastOkTime() {
		return lastOkTime;
	}

	@Override
	public void markOkNow() {
		// Records the current time and saves it at once, so it survives a restart.
		lastOkTime = new Date();
		PartWriter.write("lastKnownTimeWhereRepositoryWasOK", lastOkTime, settings);
	}
}
