/*
 * Shows the renewal reminder for an expired subscription. It takes its updater from the
 * LicenseExpiryCheck owner. When executed, it writes one sentence that holds the owner's expiry
 * date and the license state's last check time, both formatted with the supplied date format.
 */
package norterex;

import java.text.SimpleDateFormat;

import org.jetbrains.annotations.NotNull;

class ExpiredRenewMessage extends LicenseUpdateJob {
	final LicenseExpiryCheck owner;
	final SimpleDateFormat dateFormat;

	ExpiredRenewMessage (LicenseExpiryCheck owner_, String updaterFormProblemRegsiter, Icon warning, NodeListener reminders, SimpleDateFormat dateFormat_) {
		super(owner_.updater, updaterFormProblemRegsiter, warning, reminders);

		owner = owner_;
		dateFormat = dateFormat_;
	}

	@Override
	public void execute (@NotNull Renderer renderer) {
		// The second date is the last check time, read from the owner's LicenseState when the text
		// is rendered, so it reflects the latest markChecked.
		renderer.write("Your " + RepositoryLabels.getLabelB() +
				" subscription license expired on " + dateFormat.format(owner.expiryDate) +
				". " +
				"Please renew your license, otherwise " + RepositoryLabels.getLabelB() +
				" will stop working on " + dateFormat.format(owner.licenseState.getLastCheckTime()) +
				".");
	}
}
