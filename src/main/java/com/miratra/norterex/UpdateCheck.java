package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.GitExecutableSetting;
import norterex.LicenseDetails;

/**
 * What update checks are made for: the license, its settings, the Git executable in use and
 * whether the license has just been set up. It is configured once the license is known.
 */
public final class UpdateCheck {

	private static final UpdateCheck INSTANCE = new UpdateCheck();

	@Nullable
	private LicenseDetails licenseInfo;
	@Nullable
	private LicenseSettings licenseSettings;
	@Nullable
	private GitExecutableSetting gitExecutableSetting;
	private boolean licenseJustSetUp;

	private UpdateCheck() {
	}

	@NotNull
	public static UpdateCheck getInstance() {
		return INSTANCE;
	}

	public synchronized void configure(@NotNull LicenseDetails licenseInfo, @NotNull LicenseSettings licenseSettings, @NotNull GitExecutableSetting gitExecutableSetting, boolean licenseJustSetUp) {
		this.licenseInfo = licenseInfo;
		this.licenseSettings = licenseSettings;
		this.gitExecutableSetting = gitExecutableSetting;
		this.licenseJustSetUp = licenseJustSetUp;
	}

	@Nullable
	public synchronized LicenseDetails getLicenseInfo() {
		return licenseInfo;
	}

	@Nullable
	public synchronized LicenseSettings getLicenseSettings() {
		return licenseSettings;
	}

	@Nullable
	public synchronized GitExecutableSetting getGitExecutableSetting() {
		return gitExecutableSetting;
	}

	public synchronized boolean isLicenseJustSetUp() {
		return licenseJustSetUp;
	}
}
