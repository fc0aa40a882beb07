/*
 * Reminder job for a server-supplied message: the title becomes the reminder's message, the icon
 * comes from the caller, and executing the job writes only the description text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LicenseMessageJob extends LicenseUpdateJob {
	final LicenseMessageListener owner;
	final String description;

	LicenseMessageJob (LicenseMessageListener callback, String title, Icon icon, NodeListener reminders, String description_) {
		super(callback.updater2, title, icon, reminders);

		owner = callback;
		description = description_;
	}

	@Override
	public void execute (@NotNull Renderer renderer) {
		renderer.write(description);
	}
}
