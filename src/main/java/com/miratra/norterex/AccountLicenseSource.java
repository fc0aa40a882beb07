package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.DistributedReviewLicense;
import norterex.LicenseDetails;
import norterex.LicenseState;

/**
 * The license of the installation's account: the license file together with the account's
 * activation state.
 */
public final class AccountLicenseSource {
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
}
