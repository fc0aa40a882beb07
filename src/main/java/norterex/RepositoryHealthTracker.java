/*
 * Remembers when the repository was last seen in good health; the time is read from settings at
 * construction, and markOkNow sets it to now and writes it back.
 */
package norterex;

import java.util.Date;

public final class RepositoryHealthTracker implements RepositoryHealthView, HealthTracker, TaskState {
	private final SettingsNode settings;
	private Date lastOkTime;

	public RepositoryHealthTracker(SettingsNode settings) {
		this.settings = settings;
		lastOkTime = PartWriter.readDate("lastKnownTimeWhereRepositoryWasOK", settings);
	}

	@Override
	public Date getLastOkTime() {
		return lastOkTime;
	}

	@Override
	public void markOkNow() {
		lastOkTime = new Date();
		PartWriter.write("lastKnownTimeWhereRepositoryWasOK", lastOkTime, settings);
	}
}
