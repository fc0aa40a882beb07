package norterex;

import com.miratra.norterex.CommercialLicenseNag;

import org.jetbrains.annotations.NotNull;

/**
 * What the license service needs to know about updates: the license and the update check it is
 * configured for.
 */
public final class LicenseUpdateInfo {

    private final LicenseManager license;
    private final CommercialLicenseNag updateCheck;

    public LicenseUpdateInfo(@NotNull LicenseManager license, @NotNull CommercialLicenseNag updateCheck) {
        this.license = license;
        this.updateCheck = updateCheck;
    }

    @NotNull
    public LicenseManager getLicense() {
        return license;
    }

    @NotNull
    public CommercialLicenseNag getUpdateCheck() {
        return updateCheck;
    }
}
