/*
 * Register-license dialog: it reads a cached license to prefill, builds its content and extra
 * buttons through a LicenseSetupController, and applies the license when OK is pressed on a valid
 * page. After a successful write the controller calls promptRestart, which closes the dialog,
 * first asking whether to restart or exit when an ApplicationLifecycle is present. Without one,
 * Cancel is labeled Exit.
 */
package norterex;

import java.nio.file.Path;

import com.miratra.sc.application.ApplicationLifecycle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LicenseSetupPage extends AbstractDialog
{
  private final LicenseManager licenseSource;
  private final ApplicationLifecycle restarter;
  private final LicenseController licenseController;

  public LicenseSetupPage(
      @Nullable final LicenseCheckResult checkResult,
      @NotNull final SettingsHolder settings,
      @NotNull final LicenseState state,
      @NotNull final LicenseUpdater fileStore,
      @NotNull final LicenseManager licenseSource,
      @NotNull final AppSession session,
      @NotNull final LicenseValidator validator,
      @NotNull final LicenseProvider provider,
      @Nullable final ApplicationLifecycle restarter,
      @NotNull final DialogParent parent)
  {
    // The message shown depends on the check result; see getLicenseMessage.
    super(2160, "scSetupLicense", "Register license file", getLicenseMessage(checkResult), parent);
    this.licenseSource = licenseSource;
    this.restarter = restarter;
    final byte[] licenseBytes = readLicenseBytes(licenseSource, checkResult);
    // fileStore is passed both as the base controller's store and as the updater; canUpdate is
    // true only when a restarter was supplied.
    this.licenseController = new LicenseSetupController(this, licenseBytes, fileStore, licenseSource, settings, validator, provider, parent, restarter != null, fileStore, state, session);

    setHelpId(this.licenseController.getPage());
    this.getOkButton().setLabel(RegisterTexts.getRegisterLabel());
    if (restarter == null)
      this.getCancelButton().setLabel(LicenseMessages.getExitLabel());
  }

  @Override
  @NotNull
  protected Control createControl(@NotNull final Composite parent)
  {
    final Path licensePath = this.licenseSource.getTargetPath();
    return this.licenseController.createControl(licensePath, this.getContentArea(), false, this.focusGroup, parent);
  }

  @Override
  protected void createButtons(@NotNull final ButtonBar buttonBar)
  {
    // Controller buttons come first, so they precede OK and Cancel in the shared focus order.
    this.licenseController.bindButtons(this.focusGroup, buttonBar);
    final Button okButton = buttonBar.addButton(this.getOkButton(), ButtonKind.AFFIRMATION);
    this.focusGroup.add(okButton);
    this.focusGroup.add(buttonBar.addButton(this.getCancelButton(), ButtonKind.CANCEL));
    this.setDefaultButton(okButton);
  }

  @Override
  protected void onClose()
  {
    // Stops the controller before the dialog closes.
    this.licenseController.stop();
    super.onClose();
  }

  @Override
  protected void okPressed()
  {
    // OK does not close the dialog; closing happens in promptRestart after the controller has
    // written the license.
    if (!this.isValid())
      return;
    this.licenseController.apply();
  }

  final void promptRestart()
  {
    if (this.restarter != null)
    {
      // The confirming button reads Restart Now or Exit Now, depending on canRestart.
      final String restart = this.restarter.canRestart()
          ? "Restart Now"
          : "Exit Now";
      new ConfirmDialog(DialogBase.QUESTION, "scSetupLicenseNeedsRestart", getTitle(), RepositoryLabels.getLabelB() + " has to be restarted for the license change to take effect.", "You can do that now or manually later.", restart, "Exit Later", true, getDialogParent()).open((DialogResultHandler) choice -> {
        // Choice 2 calls exit; any other choice restarts the application and closes the dialog.
        if (choice == 2)
          this.restarter.exit();
        else
        {
          this.restarter.restart("The changed license file information should be applied now.");
          super.okPressed();
        }
      });
      return;
    }
    // Without a restarter the dialog closes at once.
    super.okPressed();
  }

  @Nullable
  private static byte[] readLicenseBytes(final LicenseManager source, @Nullable final LicenseCheckResult checkResult)
  {
    // No check result means nothing to prefill.
    if (checkResult == null)
      return null;
    final byte[] cachedBytes = source.getCachedLicenseBytes(false);
    if (cachedBytes == null)
      return null;
    // Example: EXPIRED with cached bytes returns them for prefilling; INVALID or
    // EVALUATION_EXPIRED returns null even when a cache exists.
    return checkResult == LicenseCheckResult.INVALID || checkResult == LicenseCheckResult.EVALUATION_EXPIRED
        ? null
        : cachedBytes;
  }

  @NotNull
  private static String getLicenseMessage(@Nullable final LicenseCheckResult checkResult)
  {
    // null and INVALID share the first message and EVALUATION_EXPIRED gets its own; any other
    // result, such as EXPIRED, gets the expired-license message.
    if (checkResult == null || checkResult == LicenseCheckResult.INVALID)
      return "Please provide your " + RepositoryLabels.getLabelB() + " license file you've received by email after purchase.";
    if (checkResult == LicenseCheckResult.EVALUATION_EXPIRED)
      return "Your commercial " + RepositoryLabels.getLabelB() + " evaluation period ended. Please provide the license file you've received by email after purchase.";
    return "Your existing " + RepositoryLabels.getLabelB() + " license has expired. Please provide the new one you've received by email.";
  }
}
