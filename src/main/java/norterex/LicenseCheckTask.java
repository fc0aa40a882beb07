/*
 * Delayed task that calls LicenseUpdater.scheduleCheck with its reminders when it runs.
 * scheduleCheck may start a new task, which is how checks keep re-arming.
 */
package norterex;

class LicenseCheckTask extends DelayedTask {
	final NodeListener reminders;
	final LicenseUpdater updater;

	LicenseCheckTask (LicenseUpdater updater, long checkInterval, boolean daemon, NodeListener reminders_) {
		super(checkInterval, daemon);

		this.updater = updater;
		reminders = reminders_;
	}

	@Override
	protected void runTask () {
		updater.scheduleCheck(reminders);
	}
}
