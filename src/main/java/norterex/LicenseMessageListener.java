/*
 * Update listener that turns server messages into LicenseMessageJob reminders. All other callbacks
 * keep their empty defaults, and installLicense still writes and rechecks the license as
 * inherited.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class LicenseMessageListener extends LicenseUpdateListener {
	private final NodeListener listener;
	final LicenseUpdater updater2;

	protected LicenseMessageListener (LicenseUpdater updater, NodeListener reminders) {
		super(updater);

		updater2 = updater;
		listener = reminders;
	}

	@Override
	public void onMessage (@Nullable String id, String title, String description, int flags) {
		// the lowest two bits select the icon
		int iconId = flags & 3;

		// Example: flags 6 gives 6 & 3 = 2, an error icon; the values 2 and 3 both map to ERROR.
		Icon icon = iconId == 0 ? Icon.INFO : (iconId == 1 ? Icon.WARNING : Icon.ERROR);

		new LicenseMessageJob(this, title, icon, listener, description).show();
	}
}
