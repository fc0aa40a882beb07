/*
 * Runs once during startup to decide whether the start may go on. open() asks the license service
 * about the cached certificate only when the caller says a check is due and a certificate is
 * cached. A confirmation is recorded in a one-element flag array the caller passed in, so the
 * caller can read the result after open() returns. A refusal is shown to the user as an error with
 * the service's reason, and open() then returns false.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import com.miratra.sc.application.AppDirectories;

import norterex.ActionExecutor;
import norterex.DisplayUtils;
import norterex.Environment;
import norterex.LicenseManager;
import norterex.LicenseService;
import norterex.LicenseCheckResult;
import norterex.LicenseState;
import norterex.MessageBoxes;
import norterex.RepositoryLabels;

/**
 * Confirms a license certificate with the license server when a check is due (first start, new
 * version). A license without a certificate has nothing to confirm. open() is false when the
 * certificate was not confirmed; the start then ends.
 */
final class LicenseActivationTask {

	private final LicenseManager license;
	private final CommercialLicenseNag updateCheck;
	/**
	 * One-element array owned by the caller; open() writes true into index 0 when the certificate
	 * is confirmed and never writes false there.
	 */
	private final boolean[] licenseWasSetup;
	private final boolean checkRequired;
	private final LicenseCheckResult licenseState;
	private final LicenseService validationService;

	LicenseActivationTask(final NorteRexStartup launcher, @NotNull final LicenseManager license, @NotNull final CommercialLicenseNag updateCheck, @NotNull final boolean[] licenseWasSetup, final boolean checkRequired, @NotNull final LicenseCheckResult licenseState,
	                      @NotNull final AppDirectories app, @NotNull final ApplicationSettings settings, @NotNull final ActionExecutor actions, @NotNull final Environment env, @NotNull final LicenseService validationService) {
		this.license = license;
		this.updateCheck = updateCheck;
		this.licenseWasSetup = licenseWasSetup;
		this.checkRequired = checkRequired;
		this.licenseState = licenseState;
		this.validationService = validationService;
	}

	boolean open() {
		if (!checkRequired) {
			return true;
		}
		final byte[] certificate = license.getCachedLicenseBytes(true);
		if (certificate == null) {
			return true;
		}
		// A null answer means the certificate was confirmed; any other string is the refusal
		// reason that goes into the error box as its detail text.
		final String refusal = validationService.validate(certificate, true);
		if (refusal == null) {
			licenseWasSetup[0] = true;
			return true;
		}
		MessageBoxes.showError("sgLicenseActivationFailed", "License Activation", "The license of " + RepositoryLabels.getLabelB() + " could not be activated.", refusal, true, DisplayUtils.getKeyboard().getModifierFormat());
		return false;
	}
}
