package norterex;

// Stand-in for the license server: no license server is reachable from this build, so every
// validation is refused.

import com.miratra.norterex.LicenseSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Validates license certificates with the license server at the given address.
 */
public final class LicenseService {

    private final String url;
    private final LicenseManager license;
    private final LicenseSettings licenseSettings;
    private final ConnectionSettings connectionSettings;
    private final ActionExecutor actions;
    private final CredentialsProvider credentials;
    private final LicenseUpdateInfo updateInfo;
    private final Environment env;
    private final CompatibilityService compatibility;

    public LicenseService(@NotNull String url, @NotNull LicenseManager license, @NotNull LicenseSettings licenseSettings, @NotNull ConnectionSettings connectionSettings, @NotNull ActionExecutor actions,
                          @NotNull CredentialsProvider credentials, @NotNull LicenseUpdateInfo updateInfo, @NotNull Environment env, @NotNull CompatibilityService compatibility) {
        this.url = url;
        this.license = license;
        this.licenseSettings = licenseSettings;
        this.connectionSettings = connectionSettings;
        this.actions = actions;
        this.credentials = credentials;
        this.updateInfo = updateInfo;
        this.env = env;
        this.compatibility = compatibility;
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
}
