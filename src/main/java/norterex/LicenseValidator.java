package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the vendor's web links for the installed license (its check, upgrade and purchase
 * pages). Subclasses say how the license is sent and how the links look.
 */
public abstract class LicenseValidator {

    protected LicenseValidator() {
    }

    /**
     * The license as it is sent to the vendor, or null without a license that may be sent.
     */
    @Nullable
    protected abstract String getLicenseToken();

    @NotNull
    protected abstract String buildLicenseUrl(@NotNull String licenseKey, @NotNull String versionString);

    /**
     * The purchase page for the license; by default there is none.
     */
    @Nullable
    protected String getPurchaseUrl(@NotNull String licenseKey) {
        return null;
    }

    /**
     * The license page for the given version, or null without a license.
     */
    @Nullable
    public final String getLicenseUrl(@NotNull String versionString) {
        String token = getLicenseToken();
        return token != null ? buildLicenseUrl(token, versionString) : null;
    }

    /**
     * The purchase page for the installed license, or null when there is none.
     */
    @Nullable
    public final String getPurchaseUrl() {
        String token = getLicenseToken();
        return token != null ? getPurchaseUrl(token) : null;
    }
}
