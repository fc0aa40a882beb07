/*
 * Defines the license setup wizard step used when the license check result requires setup. The
 * constructor rejects null arguments, then sets the title and the exit button's text. initPages
 * creates an outdated-setup page and a privacy page, preparing the license path for writing
 * between them. Applying the bytes finishes the setup.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

import com.miratra.sc.application.Application;
import com.miratra.norterex.CommercialLicenseNag;
import com.miratra.norterex.LicenseSettings;

public final class LicenseSetupDialog extends LicenseWizardStep {
	private final Application application;
	@NotNull
	private final CommercialLicenseNag nag;
	private final LicenseSettings licenseSettings;

	public LicenseSetupDialog(@NotNull LicenseProvider licenseProvider, @NotNull Application application, @NotNull LicenseSettings licenseSettings, @NotNull CommercialLicenseNag nag, @NotNull AppSession appSession, @NotNull LicenseUpdater licenseUpdater, @NotNull DialogParent dialogParent) {
		super("sgLicenseSetup", LicenseCheckResult.SETUP_REQUIRED, licenseProvider, licenseSettings.getInstallation(), appSession, licenseUpdater, dialogParent);
		if (licenseProvider == null) {
			throwNullArgument(0);
		}

		if (application == null) {
			throwNullArgument(1);
		}

		if (licenseSettings == null) {
			throwNullArgument(2);
		}

		if (nag == null) {
			throwNullArgument(3);
		}

		if (appSession == null) {
			throwNullArgument(4);
		}

		if (licenseUpdater == null) {
			throwNullArgument(5);
		}

		if (dialogParent == null) {
			throwNullArgument(6);
		}

		this.licenseSettings = licenseSettings;
		this.application = application;
		this.nag = nag;
		this.setTitle(SetupTexts.getSetupTitle());
		this.getButtons().getExitButton().setText(LicenseMessages.getExitLabel());
	}

	@Override
	protected void initPages() {
		// The minimum width is 500 character widths of the content, so a character width of 8
		// gives 4000.
		int minWidth = 500 * Composites.charWidth(this.getContent());
		Path dataDir = this.getFileStore().getLicensePath();
		new OutdatedSetupStep(LicenseMessages.getWelcomeMessage(null), this.application, this, minWidth, Placement.DEFAULT, this.getDialogParent(), dataDir, this.licenseSettings.getInstallation(), this.nag);
		// Runs between the two page constructions, on the same license path that was passed to the
		// first page.
		this.prepareWrite(dataDir);
		new PrivacyPage(this, this.licenseSettings, this.application);
	}

	@Override
	protected void onBytesApplied() {
		this.finishSetup();
	}

	/**
	 * Turns a parameter index into its text for the message; index 0 and any index outside 1 to 6
	 * both report "0".
	 */
	private static void throwNullArgument(int i) {
		Object[] args = new Object[1];
		switch (i) {
			case 1:
				args[0] = "1";
				break;
			case 2:
				args[0] = "2";
				break;
			case 3:
				args[0] = "3";
				break;
			case 4:
				args[0] = "4";
				break;
			case 5:
				args[0] = "5";
				break;
			case 6:
				args[0] = "6";
				break;
			default:
				args[0] = "0";
		}

		String message = String.format("Argument %s for @NotNull parameter must not be null", args);
		throw new IllegalArgumentException(message);
	}
}
