package norterex;

import com.miratra.norterex.CommercialLicenseNag;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the links that tell whether the license covers a version (and offer an upgrade when it
 * does not), from the license key and the version.
 */
public final class CompatibilityService extends LicenseValidator {

    private final LicenseManager license;
    private final CommercialLicenseNag updateCheck;

    public CompatibilityService(@NotNull LicenseManager license, @NotNull CommercialLicenseNag updateCheck) {
        super();
        this.license = license;
        this.updateCheck = updateCheck;
    }

    @Override
    @Nullable
    protected String getLicenseToken() {
        final byte[] bytes = license.getCachedLicenseBytes(true);
        return bytes != null ? license.decodeText(bytes) : null;
    }

    @Override
    protected String buildLicenseUrl(String licenseKey, String versionString) {
        return "https://www.vendor.example/norterex/compatibility/?license=" + licenseKey + "&" + versionString;
    }
}
