package norterex;

import java.io.IOException;
import java.util.Date;

import com.miratra.norterex.NorteRexHost;
import com.miratra.norterex.UpdateCallback;
import com.miratra.sc.application.ServiceHub;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A newer version found by an update check: its version and where to download it.
 */
public final class UpdateCheckResult {

    private final String version;
    private final String downloadUrl;
    private final UpdateUi ui;
    private final ModifierFormat format;

    private UpdateCheckResult(@NotNull String version, @NotNull String downloadUrl, @NotNull UpdateUi ui, @NotNull ModifierFormat format) {
        this.version = version;
        this.downloadUrl = downloadUrl;
        this.ui = ui;
        this.format = format;
    }

    /**
     * Reads the newest build number from the check address; null when it is not newer than the
     * running build, when the check failed, or when the license does not cover it (the user is
     * told so).
     */
    @Nullable
    public static UpdateCheckResult check(@NotNull UpdateCheckInfo info, @NotNull UpdateUi ui, @NotNull ServiceHub services, @NotNull UpdateCallback callback, @NotNull ActionExecutor actions, @NotNull ModifierFormat format) {
        final Log log = LogFactory.get("norterex.update");
        final int latest;
        try {
            latest = UpdateManager.readLatestBuild(info.getUrl().toString(), info.getSettings());
        } catch (IOException | NumberFormatException e) {
            log.warn("update check failed: " + e.getMessage(), e);
            return null;
        }
        log.info("running build " + info.getBuild().getBuildNumber() + ", latest build " + latest);
        if (latest <= info.getBuild().getBuildNumber()) {
            return null;
        }
        final String version = String.valueOf(latest);
        final Date updatesUntil = callback.getLicenseInfo().getUpdatesUntil();
        if (updatesUntil != null && updatesUntil.before(new Date())) {
            callback.updateNotCovered(version);
            return null;
        }
        return new UpdateCheckResult(version, NorteRexHost.getDownloadUrl(info.getMachineKey(), version), ui, format);
    }

    @NotNull
    public String getVersion() {
        return version;
    }

    @NotNull
    public String getDownloadUrl() {
        return downloadUrl;
    }

    @NotNull
    public UpdateUi getUi() {
        return ui;
    }

    @NotNull
    public ModifierFormat getFormat() {
        return format;
    }
}
