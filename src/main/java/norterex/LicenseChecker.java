/*
 * Warns about the licensing of a repository root, at most once an hour and with one dialog at a
 * time. Two cases are covered: a Git email that isn't on the active community license, and an
 * email whose domain looks commercial. checkLicense picks which check runs. Both checks share the
 * static lastWarningTime throttle and the warningShowing flag. Each posts its dialog through
 * ResourceManager.runLater and clears warningShowing from the dialog's result handler.
 * buildRegistrationUrl assembles the link shown in the mismatch dialog.
 */
package norterex;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.common.io.OptionStore;

public final class LicenseChecker {
  private static final Date cutoffDate = DateUtils.date(2019, 05, 01);

  private static final JdkLogger log = LoggerFactory.getLogger("norterex.project.ui");
  private static final String activationServer = Settings.getString("activation.server", "https://www.vendor.example");
  @SuppressWarnings("SpellCheckingInspection") private static final String activationRequestUrl = activationServer + "/api/requestActivation/norterex";
  @SuppressWarnings("SpellCheckingInspection") private static final String activatePageUrl = activationServer + "/norterex/activate";
  private static final boolean forceActivation = Settings.getBoolean("debug.cmode.forceActivation", false);


  /**
   * Set by disableStartupCheck and read by checkLicense to decide whether the email mismatch check
   * runs before the commercial check; being static, it affects every instance.
   */
  private static boolean suppressed;

  /**
   * Time in milliseconds of the last warning from either check; both checks stay silent until an
   * hour (3,600,000 ms) after it.
   */
  private static volatile long lastWarningTime;
  /**
   * True while a warning dialog from either check is open, so a second dialog is not stacked on
   * the first.
   */
  private static volatile boolean warningShowing;

  private final DistributedReviewLicense activationStore;
  private final LicenseState settings;
  private final SettingsHolder environment;
  private final ConnectionProvider notifier;
  private final BackgroundContext connectionProvider;

  public static void disableStartupCheck() {
    suppressed = true;
  }

  /**
   * Builds the registration link, adding a cn/ segment for a Chinese locale and a query only when
   * a name or email is given. With name null and email set, it ends with
   * register-non-commercial/?email= and the percent-encoded email; with both, it ends with
   * ?name=...&email=....
   */
  public static String buildRegistrationUrl(@Nullable String name, @Nullable String email) {
    final StringBuilder url = new StringBuilder();
    url.append("https://www.vendor.example/");
    if(LocaleSupport.isChinese()) {
      url.append("cn/");
    }
    url.append("norterex/register-non-commercial/");
    // The ? is added only if at least one parameter follows, so a call with both null yields a
    // bare path.
    if(name != null || email != null) {
      url.append("?");
    }
    if(name != null) {
      url.append("name=");
      url.append(StringHelpers.percentEncodeUtf8(name));
    }
    if(email != null) {
      // The & separator is needed only when a name was already appended.
      if(name != null) {
        url.append("&");
      }
      url.append("email=");
      url.append(StringHelpers.percentEncodeUtf8(email));
    }
    return url.toString();
  }

  /**
   * Stores the collaborators as given; checkLicense passes only activationStore and settings on to
   * the static checks.
   */
  @SuppressWarnings("ConstantConditions")
  public LicenseChecker(
    @NotNull final DistributedReviewLicense activationStore,
    @NotNull final LicenseState settings,
    @NotNull final SettingsHolder environment,
    @NotNull final ConnectionProvider notifier,
    @NotNull final BackgroundContext connectionProvider) {

    this.activationStore = activationStore;
    this.settings = settings;
    this.environment = environment;
    this.notifier = notifier;
    this.connectionProvider = connectionProvider;
  }

  /**
   * Runs the checks for a root against the active window. Until disableStartupCheck is called,
   * only the commercial check runs. After that call, the email mismatch check runs first, and the
   * commercial check follows only if it reported no mismatch.
   */
  public void checkLicense(final FileNode root) {
    final DialogParent parent = ResourceManager.getInstance().getActiveWindow();

    if (suppressed == false) {
      checkCommercialUse(root, activationStore, settings, parent);
      return;
    }

    boolean valid = false;
    valid |= checkEmailMismatch(root, activationStore, parent);

    if (valid == false) {
      checkCommercialUse(root, activationStore, settings, parent);
    }
  }

  /*
    Checks whether the Git email address is missing from the emails of the active community license.
   */
  private static boolean checkEmailMismatch(@NotNull final FileNode root, @NotNull final DistributedReviewLicense activationStore, @NotNull final DialogParent parent) {
    // An inactive license leaves nothing to compare, so false lets checkLicense go on to the
    // commercial check.
    final LicenseDetails details    = activationStore.getLicense();
    if (details.isActive() == false) {
      return false;
    }

    final List   emails = details.getEmails();
    final ConfigAccessor config = root.getConfig();
    if (config == null) {
      return false;
    }

    // The email is trimmed and blank becomes null; a missing email, or one listed on the license,
    // counts as no mismatch.
    final String userEmail = StringHelpers.trimToNull(config.getString("user", null, "email"));
    if (userEmail == null || emails.contains(userEmail) == true) {
      return false;
    }

    // User is not yet registered with given email address.
    final long currentTime = System.currentTimeMillis();
    // Inside the one-hour window the mismatch still counts (true), so the commercial check is
    // skipped, but no new dialog is posted. Example: a warning at time T silences calls up to
    // T+3,600,000 ms inclusive.
    if (currentTime <= lastWarningTime + 1 * 60 * 60 * 1000) {
      return true;
    }
    // The timestamp is stored before the dialog is posted, so later calls within the hour stop at
    // the check above.
    lastWarningTime = currentTime;

    log.warn("Detected mismatch between community license and Git email address.");

    ResourceManager.runLater(() -> {
        if (warningShowing == true) {
          return;
        }

        warningShowing = true;

        // The Git user name, possibly null, fills the name parameter of the registration link.
        final String userName = config.getString("user", null, "name");
        final String registrationUrl = buildRegistrationUrl(userName, userEmail);

        final StringBuilder messageText = new StringBuilder();
        messageText.append("Please request a license for your Git email address at [");
        messageText.append(registrationUrl);
        messageText.append(" www.vendor.example].");

        final MessageDialog dialog = new MessageDialog(
          67616,
          DialogBase.WARNING,
          "sgLocalLicenseEmailMismatch",
          "Community License",
          30_000,
          "The licensed email does not fit your Git email address.",
          messageText.toString(),
          "Continue",
          parent);

        dialog.setOption(new OptionStore(), DialogOptions.DEFAULT);
        // Clearing the flag on any result lets the next warning outside the hour window open a
        // dialog again.
        dialog.setResultHandler(result -> warningShowing = false);
      });

    return true;
  }

  /**
   * Warns when the root's Git user.email has a domain that DistributedReviewLicense lists. It
   * returns early in four cases: the license doesn't report commercial, settings carry an expiry
   * date, the environment is a headless beta, or the call falls inside the shared one-hour window.
   */
  private static void checkCommercialUse(@NotNull final FileNode root, @NotNull final DistributedReviewLicense activationStore, final LicenseState settings, @NotNull final DialogParent parent) {
    final long currentTime = System.currentTimeMillis();
    if (activationStore.getLicense().isCommercial() == false ||
        settings.getExpiryDate() != null ||
        Environment.isHeadless() == true && BetaInfo.getInstance().isBeta() == true ||
        currentTime <= lastWarningTime + 1 * 60 * 60 * 1000) {
      return;
    }

    // A failing Git config read leaves email null, which ends the check without a warning.
    String email = null;
    try {
      email = GitConfig.open(root.getPath(), root.getRegistry()).getValue(ConfigKey.USER_EMAIL);
    }
    catch (final OperationFailedException e) {
      //ignore
    }

    // User might use commercial features
    if (email == null || DistributedReviewLicense.isListedDomain(email) == false) {
      return;
    }

    // Unlike the mismatch check, this check updates the throttle only once a listed domain is
    // found, so roots without one never start the hour window.
    lastWarningTime = currentTime;

    log.warn("Detected commercial email '" + email + "' for '" + root.getPath() + "'");

    ResourceManager.runLater(() -> {
        if (warningShowing) {
          return;
        }

        warningShowing = true;

        final StringBuilder messageText = new StringBuilder();
        messageText.append(RepositoryLabels.get());
        messageText.append(" is only free for non-commercial use.\n\n");

        messageText.append("Please contact your administrator who might already have a license file for your company.\n\n");
        messageText.append("Commercial licenses can be purchased at [https://www.vendor.example/norterex/purchase].");

        final Dialogs commercialDialog = Dialogs.create(
          "sgLocalLicenseCommercialEnvironment",
          "Commercial Usage",
          "You seem to use " + RepositoryLabels.get() + " in a commercial environment.",
          messageText.toString(),
          true,
          parent);

        commercialDialog.setOption(new OptionStore(), DialogOptions.DEFAULT);
        commercialDialog.setCountdown(30);

        commercialDialog.setResultHandler(result -> warningShowing = false);
      });
  }
}
