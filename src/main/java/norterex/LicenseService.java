package norterex;

// Stand-in for the license server: no license server is reachable from this build, so every
// validation and every license update request is refused.

import java.nio.file.Path;

import com.miratra.norterex.LicenseSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Validates license certificates with the license server at the given address, and is the
 * application's license updater for that server.
 */
public final class LicenseService extends LicenseUpdater {

    private final String url;

    public LicenseService(@NotNull String url, @NotNull LicenseManager license, @NotNull LicenseSettings licenseSettings, @NotNull SettingsHolder connectionSettings, @NotNull ActionExecutor actions,
                          @NotNull ConnectionProvider credentials, @NotNull LicenseUpdateInfo updateInfo, @NotNull Environment env, @NotNull PurchaseUrlBuilder compatibility) {
        super(url, license, licenseSettings.getInstallation(), connectionSettings, actions, credentials, new Provider(updateInfo, licenseSettings.getInstallation()), env, compatibility);
        this.url = url;
    }

    /**
     * Null when the server accepted the certificate, otherwise the reason it was not accepted.
     */
    @Nullable
    public String validate(@NotNull byte[] certificate, boolean interactive) {
        String reason = "The license server " + url + " could not confirm the license.";
        LogFactory.get("norterex.license").warn(reason, null);
        return reason;
    }

    /**
     * The server is not reachable, so no newer license is ever received.
     */
    @Override
    public void requestUpdate(LicenseUpdateHandler callback, byte[] data) {
        LogFactory.get("norterex.license").warn("The license server " + url + " could not be asked for a license update.", null);
        callback.onUnavailable();
    }

    /**
     * The product's license file, name, link builder and info panel, for the license dialogs.
     */
    private static final class Provider implements LicenseProvider {
        private final LicenseUpdateInfo updateInfo;
        private final LicenseState state;

        Provider(@NotNull LicenseUpdateInfo updateInfo, @NotNull LicenseState state) {
            this.updateInfo = updateInfo;
            this.state = state;
        }

        @Override
        @Nullable
        public Path getLicensePath() {
            return updateInfo.getLicense().getTargetPath();
        }

        @Override
        public String getProductName() {
            return RepositoryLabels.getProductName();
        }

        @Override
        public LicenseValidator createConfig(LicenseManager licenseFile) {
            return new PurchaseUrlBuilder(licenseFile, updateInfo.getUpdateCheck());
        }

        @Override
        public LicenseInfoPanel createInfoPanel(LicenseDetails licenseDetails) {
            return new LicenseInfoPanel(licenseDetails, state, licenseDetails.isProfessional());
        }
    }
}
