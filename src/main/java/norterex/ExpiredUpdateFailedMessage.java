/*
 * Shows the notice for a subscription that has expired after the automatic update failed. It
 * reuses the owner's updater and the supplied date format. Only the expiry date varies; the rest
 * of the text asks the user to check the connection and proxy settings or to register an emailed
 * license file.
 */
package norterex;

import java.text.SimpleDateFormat;

import org.jetbrains.annotations.NotNull;

class ExpiredUpdateFailedMessage extends LicenseUpdateJob {
	final LicenseExpiryCheck owner;
	final SimpleDateFormat dateFormat;

	ExpiredUpdateFailedMessage (LicenseExpiryCheck owner_, String updaterFormProblemRegsiter, Icon warning, NodeListener reminders, SimpleDateFormat dateFormat_) {
		super(owner_.updater, updaterFormProblemRegsiter, warning, reminders);

		owner = owner_;
		dateFormat = dateFormat_;
	}

	@Override
	public void execute (@NotNull Renderer renderer) {
		renderer.write("Your " + RepositoryLabels.getLabelB() +
				" subscription license expired on " + dateFormat.format(owner.expiryDate) +
				". " +
				"The automatic update failed. " +
				"Please ensure you are connected to the internet and the proxy is configured " +
				"correctly in the preferences. " +
				"Alternatively, you may register the new license file received by email.");
	}
}
