package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.DistributedReviewLicense;
import norterex.LicenseDetails;
import norterex.LicenseState;
import norterex.ReadyCheck;

/**
 * The license of the installation's account: the license file together with the account's
 * activation state. It is ready when the license enables distributed reviews.
 */
public final class AccountLicenseSource implements ReadyCheck {
    private final DistributedReviewLicense licenses;
    private final LicenseState account;

    public AccountLicenseSource(@NotNull DistributedReviewLicense licenses, @NotNull LicenseState account) {
        this.licenses = licenses;
        this.account = account;
    }

    @NotNull
    public LicenseDetails getLicense() {
        return licenses.getLicense();
    }

    @NotNull
    public LicenseState getAccount() {
        return account;
    }

    @Override
    public boolean isReady() {
        return licenses.isDistributedReviewsEnabled();
    }
}
