package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ActionExecutor;
import norterex.LicenseDetails;
import norterex.MessageBoxes;
import norterex.ModifierFormat;
import norterex.UpdateTexts;

/**
 * Tells the user about the outcome of an update check made for a license, on the UI thread.
 */
public final class UpdateCallback {

	private final LicenseDetails licenseInfo;
	private final ActionExecutor actions;
	private final ModifierFormat format;

	public UpdateCallback(@NotNull LicenseDetails licenseInfo, @NotNull ActionExecutor actions, @NotNull ModifierFormat format) {
		this.licenseInfo = licenseInfo;
		this.actions = actions;
		this.format = format;
	}

	/**
	 * A newer version exists which the license does not cover.
	 */
	public void updateNotCovered(@NotNull String version) {
		actions.runOnUi(() -> MessageBoxes.showInfo("sgUpdateNotCovered", UpdateTexts.getUpdateName(), "Version " + version + " is available.",
				"Your license does not cover this version; you can keep using the installed one.", false, format));
	}

	@NotNull
	public LicenseDetails getLicenseInfo() {
		return licenseInfo;
	}
}
