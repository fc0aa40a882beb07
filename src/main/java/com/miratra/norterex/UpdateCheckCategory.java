package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.BetaInfo;
import norterex.LicenseDetails;

/**
 * Which updates an installation is offered: preview builds get the preview channel, an
 * installation without a license only the free updates.
 */
public enum UpdateCheckCategory {
    PREVIEW,
    LICENSED,
    UNLICENSED;

    @NotNull
    public static UpdateCheckCategory create(@NotNull BetaInfo build, @Nullable LicenseDetails license) {
        if (build.isBeta()) {
            return PREVIEW;
        }
        return license != null && license.isRegistered() ? LICENSED : UNLICENSED;
    }
}
