/*
 * Builds the vendor's purchase and license web addresses for the license check it extends.
 * Commercial users get an extra path segment in both. getLicenseToken decodes the cached license
 * bytes into the token text, and the static buildPurchaseUrl is shared with getPurchaseUrl.
 */
package norterex;

import com.miratra.norterex.CommercialLicenseNag;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PurchaseUrlBuilder extends LicenseValidator {

    private final LicenseManager license;
    @NotNull
    private final CommercialLicenseNag userSettings;

    @NotNull
    public static String buildPurchaseUrl(String licenseKey, CommercialLicenseNag userSettings) {
        StringBuilder url = new StringBuilder();

        url.append("https://www.vendor.example/");
        if (userSettings.isCommercialUser()) {
            url.append("cn/");
        }

        // The key is appended directly after '?' with no parameter name.
        url.append("norterex/purchase?").append(licenseKey);

        return url.toString();
    }

    public PurchaseUrlBuilder(@NotNull LicenseManager license, @NotNull CommercialLicenseNag userSettings) {
        super();
        this.license = license;
        this.userSettings = userSettings;
    }

    @Override
    @Nullable
    protected String getLicenseToken() {
        // Returns null when no cached license bytes exist, without calling decodeText.
        final byte[] txt = this.license.getCachedLicenseBytes(true);
        return txt != null ? this.license.decodeText(txt) : null;
    }

    @Override
    protected String buildLicenseUrl(String licenseKey, String versionString) {
        StringBuilder url = new StringBuilder();

        url.append("https://www.vendor.example/");
        if (this.userSettings.isCommercialUser()) {
            url.append("cn/");
        }

        url.append("norterex/purchase/?license=");
        url.append(licenseKey);
        // The version string goes in verbatim after '&', so it must carry its own parameter name.
        url.append('&');
        url.append(versionString);

        return url.toString();
    }

    @Override
    protected String getPurchaseUrl(String licenseKey) {
        return buildPurchaseUrl(licenseKey, this.userSettings);
    }
}
