package com.miratra.sc.application;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The directories of the running application: installation, shipped defaults, settings and the
 * macOS application bundle.
 */
public interface Application {

    @NotNull
    Path getSettingsRoot();

    @NotNull
    Path getDefaultsRoot();

    @NotNull
    Path getApplicationRoot();

    /**
     * The .app bundle on macOS, null elsewhere.
     */
    @Nullable
    Path getAppDirectory();

    @NotNull
    default Path getSettingsDir() {
        return getSettingsRoot();
    }

    @NotNull
    default Path getSettingsDirectory() {
        return getSettingsRoot();
    }

    @NotNull
    default Path getInstallDir() {
        return getApplicationRoot();
    }

    @NotNull
    default Path getInstallationDirectory() {
        return getApplicationRoot();
    }

    @Nullable
    default Path getAppDir() {
        return getAppDirectory();
    }

    @Nullable
    default Path getBundleDir() {
        return getAppDirectory();
    }

    /**
     * The license defaults file shipped with the installation, null if there is none.
     */
    @Nullable
    default Path getLicenseDefaults() {
        Path file = getDefaultsRoot().resolve("license.properties");
        return Files.isRegularFile(file) ? file : null;
    }
}
