/*
 * Base of the license wizard: it holds the chosen license bytes and a pending replace task, and
 * writes the bytes when button 2 is handled. Pages drive it through setLicenseBytes, writeLicense
 * and commitWrite. prepareWrite must create the pending task before writeLicense or commitWrite is
 * called, since both use it without a null check.
 */
package norterex;

import java.nio.file.Path;

import com.miratra.common.io.PathFormatter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LicenseWizardStep extends WizardBase
{
  private final LicenseCheckResult licenseType;
  private final LicenseProvider licenseFile;
  private final LicenseState licenseListener;
  private final AppSession session;
  private final LicenseUpdater licenseStore;
  private PendingLicenseWrite pendingWrite;
  @Nullable
  private byte[] licenseBytes;

  /**
   * Called after each setLicenseBytes, so subclasses can react to the new bytes.
   */
  protected abstract void onBytesApplied();

  protected LicenseWizardStep(@NotNull final String title, @NotNull final LicenseCheckResult licenseType, @NotNull final LicenseProvider licenseFile, @NotNull final LicenseState licenseListener, @NotNull final AppSession session, final LicenseUpdater store, @NotNull final DialogParent window)
  {
    super(2160, title, window);
    this.licenseType = licenseType;
    this.licenseFile = licenseFile;
    this.licenseListener = licenseListener;
    this.session = session;
    this.licenseStore = store;
  }

  @Override
  protected void handleAction(final int buttonId)
  {
    // Every other button goes straight to the base wizard.
    if (buttonId != 2)
    {
      super.handleAction(buttonId);
      return;
    }

    // persist the chosen license bytes; an empty array is written if none were chosen
    final Path path = this.licenseStore.writeLicense(this.licenseBytes != null
        ? this.licenseBytes
        : new byte[0]);
    // A returned path marks a failed write: the error names its parent directory, and button 2 is
    // not passed on.
    if (path != null)
    {
      Dialogs.showError("scSetupCommercialWizardFileWriteFailed", this.getTitle(), "Failed to write the license file.", "Maybe you don't have the necessary permissions to write to '" + PathFormatter.format(path.getParent()) + "'?", false, this.getDialogParent());
      return;
    }
    // Example: an empty array reports evaluation; null, though written as an empty array, reports
    // false, as does any non-empty array.
    final boolean isEvaluation = this.licenseBytes != null && this.licenseBytes.length == 0;
    this.licenseListener.setActivated(isEvaluation, this.session);

    super.handleAction(2);
  }

  protected final LicenseProvider getFileStore()
  {
    return this.licenseFile;
  }

  public final LicenseCheckResult getLicenseType()
  {
    return this.licenseType;
  }

  protected void prepareWrite(@Nullable final Path path)
  {
    this.pendingWrite = this.licenseStore.createReplaceTask(path, this, getDialogParent());
  }

  public final void writeLicense(final boolean final_)
  {
    this.pendingWrite.setActive(final_);
  }

  public final void commitWrite()
  {
    this.pendingWrite.execute();
  }

  public final void setLicenseBytes(@Nullable final byte[] bytes)
  {
    this.licenseBytes = bytes;
    // Only non-empty bytes mark the pending write active; null or an empty array turns it off.
    this.writeLicense(bytes != null && bytes.length > 0);
    this.onBytesApplied();
  }
}
