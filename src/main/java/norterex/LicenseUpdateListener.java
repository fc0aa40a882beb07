/*
 * Default LicenseUpdateHandler whose outcome callbacks do nothing. The exception is
 * installLicense: it writes the received bytes through the updater, rechecks the license and then
 * calls onLicenseReplaced for subclasses.
 */
package norterex;

import java.nio.file.Path;


import org.jetbrains.annotations.NotNull;

public abstract class LicenseUpdateListener implements LicenseUpdateHandler {
	final LicenseUpdater updater;

	public LicenseUpdateListener (LicenseUpdater updater_) {
		updater = updater_;
	}

	protected void onLicenseReplaced () {
	}

	@Override
	public void onUpToDate () {
	}

	@Override
	public void onUnavailable () {
	}

	@Override
	public void onNewLicense (@NotNull LicenseCheckResult result) {
	}

	@Override
	public void onUnchanged () {
	}

	@Override
	public void onFailure () {
	}

	@Override
	public void installLicense (@NotNull byte[] data) {
		Path badDestinationDir = updater.writeLicense(data);

		// writeLicense returns null on success and the target path on failure. On failure the user
		// gets an error-level message (flags 2) naming the target's folder, and the license is not
		// rechecked.
		if (badDestinationDir != null) {
			onMessage("scLicenseUpdaterFileWriteFailed",
					"Failed to write new license file.",
					"Maybe you don't have permissions to write into '" +
							PathFormatter.format(updater.licenseFile.getTargetPath().getParent()) +
							"'?",
					2);
			return;
		}

		// Re-reads the newly written file against the current state before subclasses learn of the
		// replacement.
		updater.licenseFile.checkLicense(updater.licenseState, false);
		onLicenseReplaced();
	}
}
