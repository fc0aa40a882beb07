package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Names of the license properties that are published as system properties ("license.uid" ...).
 */
public final class LicenseKeys {
    private LicenseKeys() {
    }

    @NotNull
    public static String getPropertyPrefix() {
        return "license";
    }

    @NotNull
    public static String getUidKey() {
        return "uid";
    }

    @NotNull
    public static String getLicenseKey() {
        return "license";
    }

    @NotNull
    public static String getExpiryKey() {
        return "expiry";
    }

    @NotNull
    public static String getCustomerKey() {
        return "customer";
    }

    /**
     * The license value a demo without its own one publishes: none, so the property stays empty.
     */
    @Nullable
    public static String getDefaultLicense() {
        return null;
    }
}
