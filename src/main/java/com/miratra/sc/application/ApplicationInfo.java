package com.miratra.sc.application;

import org.jetbrains.annotations.NotNull;

/**
 * Information pages shipped with an installed application.
 */
public final class ApplicationInfo {

    private ApplicationInfo() {
    }

    /**
     * The address of the license agreement shipped in the installation directory.
     */
    @NotNull
    public static String from(@NotNull Application application) {
        return application.getApplicationRoot().resolve("license.html").toUri().toString();
    }
}
