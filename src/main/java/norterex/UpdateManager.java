package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.common.io.IoUtils;

/**
 * Looks for a newer build of the application: the newest build number of the update channel is
 * compared with the running build.
 */
public final class UpdateManager {
    private static final String URL_OVERRIDE_KEY = "updateCheck.url";

    private final UpdateInstaller installer;
    private final UpdateCheckInfo checkInfo;
    @Nullable
    private final Date updatesUntil;
    private final UpdateLog updateLog;
    private final String latestUrl;
    private volatile boolean interactive;

    public UpdateManager(@NotNull UpdateInstaller installer, @NotNull UpdateCheckInfo checkInfo, @Nullable Date updatesUntil, @NotNull UpdateLog updateLog,
                         @NotNull BackgroundContext executor, @NotNull String latestUrl) {
        this.installer = installer;
        this.checkInfo = checkInfo;
        this.updatesUntil = updatesUntil;
        this.updateLog = updateLog;
        this.latestUrl = latestUrl;
    }

    /**
     * The address set with the "updateCheck.url" setting, or the given one when it is not set.
     */
    @Nullable
    public static String overrideUrl(@Nullable String url) {
        return Settings.getString(URL_OVERRIDE_KEY, url);
    }

    /**
     * Whether the next check was asked for by the user, who then also hears that there is no update.
     */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    @NotNull
    public UpdateLog getUpdateLog() {
        return updateLog;
    }

    /**
     * Reads the newest build number and tells the user when it is newer than the running one. A
     * check the user did not ask for runs only while automatic checks are enabled.
     */
    public void check(@NotNull JdkLogger logger, @NotNull DialogParent parent) {
        final boolean asked = interactive;
        interactive = false;
        if (!asked && checkInfo.getUpdateSettings().getCheckMode() == UpdateCheckMode.DISABLED) {
            return;
        }
        final int current = checkInfo.getBuild().getBuildNumber();
        final int latest;
        try {
            latest = readLatestBuild(overrideUrl(latestUrl), checkInfo.getSettings());
        } catch (IOException | NumberFormatException ex) {
            logger.warn("Update check failed: " + ex.getMessage(), ex);
            if (asked) {
                ResourceManager.runInUi(() -> Dialogs.showError(null, "Check for Update", "Checking for a new version failed.", ex.getMessage(), false, parent));
            }
            return;
        }
        logger.info("Running build " + current + ", latest build " + latest);
        if (latest <= current) {
            if (asked) {
                ResourceManager.runInUi(() -> Dialogs.showInfo(null, "Check for Update", checkInfo.getProductName() + " is up to date.", null, false, parent));
            }
            return;
        }
        final String details;
        if (updatesUntil != null && updatesUntil.before(new Date())) {
            details = "The free updates of your license ended on " + DateFormat.getDateInstance().format(updatesUntil) + ".";
        } else {
            details = "Download it from " + installer.getDownloadUrl(String.valueOf(latest))
                      + (installer.getChangesUrl() != null ? "\nChanges: " + installer.getChangesUrl() : "");
        }
        ResourceManager.runInUi(() -> Dialogs.showInfo(asked ? null : "sgUpdateAvailable", "Check for Update", "Build " + latest + " of " + checkInfo.getProductName() + " is available.", details, false, parent));
    }

    /**
     * The newest build of the update channel: the number the given address holds as text, read
     * through the configured proxy.
     */
    static int readLatestBuild(@Nullable String url, @NotNull SettingsHolder settings) throws IOException {
        if (url == null) {
            throw new IOException("No update address");
        }
        try (InputStream in = IoUtils.openInputStream(HttpConnections.open(new URL(url), settings, SecretPrompt.forParent(null)))) {
            return Integer.parseInt(new String(in.readAllBytes(), StandardCharsets.UTF_8).trim());
        }
    }
}
