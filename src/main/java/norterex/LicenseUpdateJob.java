/*
 * Base for license reminder jobs shown under the "license-updater" id. show makes this job the
 * updater's current job, after calling setDismissed(false) on the job it replaces.
 */
package norterex;

abstract class LicenseUpdateJob extends ReminderAction {
	final LicenseUpdater updater;

	protected LicenseUpdateJob (LicenseUpdater updater_, String message, Icon icon, NodeListener reminders) {
		super("license-updater", null, message, icon, null, true, reminders);

		updater = updater_;
	}

	@Override
	public void show () {
		if (updater.currentJob != null)
			updater.currentJob.setDismissed(false);
		updater.currentJob = this;
		super.show();
	}
}
