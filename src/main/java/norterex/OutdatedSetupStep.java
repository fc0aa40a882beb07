/*
 * License setup page that puts an outdated-version dialog in front of clearing the license and
 * opening registration while BetaInfo reports the beta as expired. Otherwise both actions go
 * straight to the parent page. The expiry is read each time an action is invoked. On the clear
 * path the dialog offers "Continue Anyway" with the parent's clearLicense as its action. On the
 * register path it only offers a download and never calls the parent's openRegisterDialog.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.q.io.UrlLauncher;
import com.miratra.sc.application.Application;
import com.miratra.sc.application.ApplicationInfo;
import com.miratra.norterex.CommercialLicenseNag;

/**
 * Setup step that asks for confirmation before continuing with an outdated version.
 */
final class OutdatedSetupStep extends LicenseAgreementPage {

	public OutdatedSetupStep(@NotNull String title, @NotNull Application application, @NotNull LicenseWizardStep wizardStep, int desiredHeight, @NotNull RegisterLabels editionLabels, @NotNull DialogParent ctx, @Nullable Path keyFile, @NotNull LicenseState licenseState, @NotNull CommercialLicenseNag betaNag) {
		// The page shown is the edition page from SetupPages, and its message is built from
		// betaNag under the "setup" key.
		super(SetupPages.getEditionPage(), title, wizardStep, ApplicationInfo.from(application), ctx, desiredHeight, editionLabels, keyFile, licenseState, CommercialLicenseNag.buildMessage(null, null, "setup", betaNag));
	}

	@Override
	protected void clearLicense() {
		if (BetaInfo.getInstance().isExpired(false)) {
			// The wizard is cast to LicenseWizardStep for its root path, so this page must be
			// hosted by such a wizard.
			final OutdatedVersionDialog task = OutdatedVersionDialog.create("sgSetupEditionOutdatedVersion", getTitle(), "Do you want to evaluate this outdated " + RepositoryLabels.getLabelB() + " version?", "This version of " + RepositoryLabels.getLabelB() + " is outdated. Please consider to use the most recent version from [https://www.vendor.example www.vendor.example].", "Download New Version", BetaInfo.getInstance().getDownloadUrl(), false, ((LicenseWizardStep)getWizard()).getRootPath());
			task.setIcon(new UrlLauncher(), IconSet.DEFAULT);
			task.setConfirmText("Continue Anyway");
			task.setMessages(Messages.getCancelText());
			// The parent's clearLicense is handed to the dialog as its action rather than called
			// here, so the license stays in place until the dialog runs the task.
			task.setAction(new Task() {
				@Override
				protected void execute() {
					// The qualified super is needed because a plain super inside the anonymous
					// Task would refer to Task.
					OutdatedSetupStep.super.clearLicense();
				}
			});
		} else {
			super.clearLicense();
		}
	}

	@Override
	protected void openRegisterDialog() {
		if (BetaInfo.getInstance().isExpired(false)) {
			final OutdatedVersionDialog task = OutdatedVersionDialog.createKeyed("sgSetupEditionInstallMostRecentVersion", getTitle(), "Please install the most recent version of " + RepositoryLabels.getLabelB() + ".", "This version of " + RepositoryLabels.getLabelB() + " is outdated. Please get the most recent version from [https://www.vendor.example www.vendor.example]. Some reasons are explained in [https://www.vendor.example/blog/?p=4148 this blog article].", "Download New Version", BetaInfo.getInstance().getDownloadUrl(), false, ((LicenseWizardStep)getWizard()).getRootPath());
			task.setIcon(new UrlLauncher(), IconSet.DEFAULT);
			// No action is set in this branch, so registration itself is never opened while the
			// version is expired.
			task.setResultHandler(DialogResultHandler.DEFAULT);
		} else {
			super.openRegisterDialog();
		}
	}

}
