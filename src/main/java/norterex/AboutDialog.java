/*
 * Concrete About dialog that gives its base class a title key, image, license summary line, layout
 * weights and a license panel. The constructor passes the license held by the preferences object
 * and the panel's date format up to the base. describeLicense picks one wording by testing the
 * license kinds in a fixed order. createContent builds an add-on panel that reuses the register
 * action made in the constructor.
 */
package norterex;

import java.text.DateFormat;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.sc.application.AppSettings;
import com.miratra.sc.application.Application;

final class AboutDialog extends AbstractAboutDialog {

  private final DistributedReviewLicense application;
  private final LicenseState licenseInfo;
  private final ActionBase addOnAction;

  public AboutDialog(
      @Nullable Runnable activateGeditStart,
      @NotNull Application app,
      @NotNull DistributedReviewLicense preferences,
      @NotNull LicenseState licenseInfo,
      LicenseUpdater resources,
      AppSettings settings,
      @NotNull DialogParent provider) {
    super("sgAbout", activateGeditStart, app, preferences.getLicense(), LicenseInfoPanel.dateFormat, provider);
    this.application = preferences;
    this.licenseInfo = licenseInfo;
    // Created once per dialog and handed to the panel in createContent as its register action.
    this.addOnAction = RegisterLicenseDialog.create(resources, settings, provider);

    setMenuTitle(AboutTexts.getAboutMenuTitle());
  }

  @Override
  protected Image getImage() {
    return Images.getAboutImage();
  }

  @Override
  protected String describeLicense(LicenseDetails licenseDetails, DateFormat format) {
    StringBuilder builder = new StringBuilder();
    builder.append("License: ");
    // The checks run in order and the first match wins, so a personalized demo gets that wording
    // even if a later check would also match it.
    if (licenseDetails.isPersonalizedDemo()) {
      builder.append("Personalized Demo until ");
      builder.append(format.format(licenseDetails.getEndDate()));
    } else if (licenseDetails.isDemo()) {
      builder.append("Demo until ");
      builder.append(format.format(licenseDetails.getEndDate()));
    } else if (licenseDetails.isProfessional()) {
      builder.append("Commercial (");
      // Only a count above one is printed, e.g. 5 gives "License: Commercial (5 users)", while 1
      // or less gives "License: Commercial (single user)".
      if (licenseDetails.getUserCount() > 1) {
        builder.append(licenseDetails.getUserCount());
        builder.append(" users");
      } else {
        builder.append("single user");
      }
      builder.append(")");
    } else if (licenseDetails.getLicensee() != null) {
      builder.append("Non-commercial license (single user)");
    } else {
      builder.append("Unlicensed");
      LicenseManager.appendLicenseInfo(licenseDetails, licenseInfo, builder);
    }
    return builder.toString();
  }

  @Override
  protected List getAdditionalItems() {
    return Collections.emptyList();
  }

  @Override
  protected int[] getLayoutWeights() {
    return new int[] {
        16, 1, 15
    };
  }

  @Override
  protected AppSession getButtonProvider() {
    return BetaInfo.getInstance();
  }

  @Override
  protected void createContent(LicenseDetails details, DateFormat format, Composite composite) {
    new AddOnAboutPanel(
        application.getLicense(),
        application.isDistributedReviewsEnabled(),
        licenseInfo,
        false).buildPanel(addOnAction, composite);
  }
}
