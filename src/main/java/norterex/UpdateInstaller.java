package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.sc.application.ServiceHub;

/**
 * Downloads and installs a new version in the background: the download address of a build is
 * the prefix followed by the build number.
 */
public final class UpdateInstaller {
    private final WorkerPool workerPool;
    private final ServiceHub services;
    @Nullable
    private final String changesUrl;
    private final String downloadUrlPrefix;
    private final UpdateLog updateLog;
    private final LicenseDetails license;
    private final BetaInfo build;

    public UpdateInstaller(@NotNull WorkerPool workerPool, @NotNull ServiceHub services, @Nullable String changesUrl, @NotNull String downloadUrlPrefix,
                           @NotNull UpdateLog updateLog, @NotNull LicenseDetails license, @NotNull BetaInfo build) {
        this.workerPool = workerPool;
        this.services = services;
        this.changesUrl = changesUrl;
        this.downloadUrlPrefix = downloadUrlPrefix;
        this.updateLog = updateLog;
        this.license = license;
        this.build = build;
    }

    /** Where the change log is read from; null when the update address was overridden. */
    @Nullable
    public String getChangesUrl() {
        return changesUrl;
    }

    @NotNull
    public String getDownloadUrl(@NotNull String buildNumber) {
        return downloadUrlPrefix + buildNumber;
    }

    @NotNull
    public UpdateLog getUpdateLog() {
        return updateLog;
    }
}
