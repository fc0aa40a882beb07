/*
 * Controller behind LicenseSetupPage: it writes received license bytes through a LicenseUpdater,
 * reports a failed write, and otherwise lets the page prompt for a restart. The page counts as
 * disposed once it has no shell.
 */
package norterex;

import java.nio.file.Path;

import com.miratra.common.io.PathFormatter;

class LicenseSetupController extends LicenseController
{
  final LicenseUpdater fileStore;
  final LicenseState refresher;
  final AppSession session;
  final LicenseSetupPage page;

  LicenseSetupController(final LicenseSetupPage page, final byte[] licenseBytes, final LicenseUpdater fileStore, final LicenseManager source, final SettingsHolder settings, final LicenseValidator validator, final LicenseProvider provider, final DialogParent parent, final boolean canUpdate, final LicenseUpdater updater, final LicenseState refresher, final AppSession session)
  {
    super(licenseBytes, fileStore, source, settings, validator, provider, parent, canUpdate);
    this.page = page;
    this.fileStore = updater;
    this.refresher = refresher;
    this.session = session;
  }

  @Override
  protected void onLicenseBytes(final byte[] bytes, final boolean flag)
  {
    // A non-null path means the write failed, so no restart is offered.
    final Path path = this.fileStore.writeLicense(bytes);
    if (path != null)
    {
      showError("Got new license but failed to write it to '" + PathFormatter.format(path) + "'! Maybe you don't have necessary permissions?");
      return;
    }
    // With flag true, as LicenseWriteTask passes, the prompt is queued against the page; otherwise
    // activation is reset first and the prompt runs directly.
    if (flag)
      ResourceManager.submitFor(() -> this.page.promptRestart(), this.page);
    else
    {
      this.refresher.setActivated(false, this.session);
      this.page.promptRestart();
    }
  }

  @Override
  protected boolean isPageDisposed()
  {
    return this.page.getShell() == null;
  }

  @Override
  protected void onFinished(final boolean flag)
  {
    super.onFinished(flag);
    // flag true checks the page's validity again; false closes the page.
    if (flag)
      this.page.isValid();
    else
      this.page.close();
  }
}
