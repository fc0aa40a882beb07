package com.miratra.sc.application;

/**
 * Fixed labels shared by the application windows.
 */
public final class ApplicationTexts {

    public static final String LICENSE_MENU_LABEL = "License";

    private ApplicationTexts() {
    }
}
