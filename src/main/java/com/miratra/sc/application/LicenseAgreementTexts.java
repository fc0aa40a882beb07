package com.miratra.sc.application;

import norterex.Messages;

/**
 * User-visible strings for the license agreement command.
 */
public final class LicenseAgreementTexts {
    public static final String title = Messages.toActionLabel("License Agreement");

    private LicenseAgreementTexts() {
    }
}
