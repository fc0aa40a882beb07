package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps what the application stores for the account the license belongs to.
 */
public final class PersistenceManager {
    private final AccountLicenseSource licenseSource;

    public PersistenceManager(@NotNull AccountLicenseSource licenseSource) {
        this.licenseSource = licenseSource;
    }

    @NotNull
    public AccountLicenseSource getLicenseSource() {
        return licenseSource;
    }
}
