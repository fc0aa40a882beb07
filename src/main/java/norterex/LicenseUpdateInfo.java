package norterex;

import com.miratra.norterex.UpdateCheck;

import org.jetbrains.annotations.NotNull;

/**
 * What the license service needs to know about updates: the license and the update check it is
 * configured for.
 */
public final class LicenseUpdateInfo {

    private final LicenseManager license;
    private final UpdateCheck updateCheck;

    public LicenseUpdateInfo(@NotNull LicenseManager license, @NotNull UpdateCheck updateCheck) {
        this.license = license;
        this.updateCheck = updateCheck;
    }

    @NotNull
    public LicenseManager getLicense() {
        return license;
    }

    @NotNull
    public UpdateCheck getUpdateCheck() {
        return updateCheck;
    }
}
