/*
 * Opens at most one About dialog at a time and must be used from the UI thread. It keeps the
 * parent of the open dialog, so a later request brings that dialog to the front instead of opening
 * another.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.sc.application.AppSettings;
import com.miratra.sc.application.Application;

public final class AboutDialogController {

  private final Application application;
  private final DistributedReviewLicense preferences;
  private final LicenseState licenseInfo;
  private final BackgroundContext dialogFactory;
  private final LicenseUpdater resources;
  private final AppSettings settings;
  @Nullable private DialogParent currentProvider;

  public AboutDialogController(
      @NotNull Application application,
      @NotNull DistributedReviewLicense preferences,
      @NotNull LicenseState licenseInfo,
      @NotNull BackgroundContext dialogFactory,
      @NotNull LicenseUpdater resources,
      @NotNull AppSettings settings) {
    this.application = application;
    this.preferences = preferences;
    this.licenseInfo = licenseInfo;
    this.dialogFactory = dialogFactory;
    this.resources = resources;
    this.settings = settings;
  }

  public void show(@NotNull DialogParent aboutProvider) {
    // Runs before the shared field is read or written, because that field is not guarded in any
    // other way.
    ResourceManager.assertUiThread();
    // A non-null parent means a dialog is already open, so it is activated and no second dialog is
    // built.
    if (currentProvider != null) {
      DialogParents.activate(currentProvider);
      return;
    }
    this.currentProvider = aboutProvider;
    Runnable activateGeditStart = new RunnableFactory(dialogFactory).create(BetaInfo.getInstance(), aboutProvider);
    AboutDialog dialog = new AboutDialog(activateGeditStart, application, preferences, licenseInfo, resources, settings, aboutProvider);
    // The result handler ignores the result and only clears the stored parent, so the next show
    // call opens a fresh dialog.
    dialog.open((DialogResultHandler) result -> currentProvider = null);
  }
}
