package com.miratra.sc.application;

import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.CodeSource;
import java.util.Locale;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.RepositoryLabels;

/**
 * The directories of one installed application version: where it is installed, where its
 * defaults are shipped, where its settings live and where its runtime files (sockets, triggers)
 * go.
 */
public final class AppDirectories implements Application {

    private final Path settingsParentDir;
    private final Path settingsDir;
    private final Path installDir;
    private final Path runtimeDir;

    private AppDirectories(@NotNull Path settingsParentDir, @NotNull Path settingsDir, @NotNull Path installDir, @NotNull Path runtimeDir) {
        this.settingsParentDir = settingsParentDir;
        this.settingsDir = settingsDir;
        this.installDir = installDir;
        this.runtimeDir = runtimeDir;
    }

    /**
     * The settings of each version live in a directory named after the version below this one.
     */
    @NotNull
    public static Path getSettingsParentDir() {
        String product = RepositoryLabels.getLabelB();
        Path home = Paths.get(System.getProperty("user.home"));
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (os.startsWith("windows")) {
            String appData = System.getenv("APPDATA");
            Path base = appData != null ? Paths.get(appData) : home.resolve("AppData").resolve("Roaming");
            return base.resolve(RepositoryLabels.getLabelE()).resolve(product);
        }
        if (os.startsWith("mac")) {
            return home.resolve("Library").resolve("Preferences").resolve(product);
        }
        String configHome = System.getenv("XDG_CONFIG_HOME");
        Path base = configHome != null && !configHome.isEmpty() ? Paths.get(configHome) : home.resolve(".config");
        return base.resolve(product.toLowerCase(Locale.ROOT));
    }

    @NotNull
    public static AppDirectories create(@NotNull String appName, @NotNull Path settingsParentDir) {
        return new AppDirectories(settingsParentDir, settingsParentDir.resolve(appName), locateInstallDir(), locateRuntimeDir());
    }

    @NotNull
    public Path getSettingsDir() {
        return settingsDir;
    }

    @NotNull
    public Path getInstallDir() {
        return installDir;
    }

    /**
     * The shipped default settings files, copied into a fresh settings directory.
     */
    @NotNull
    public Path getDefaultsDir() {
        return installDir.resolve("default");
    }

    @NotNull
    public Path getRuntimeDir() {
        return runtimeDir;
    }

    /**
     * An earlier version can only be imported when the settings parent directory holds something
     * besides this version's own settings directory.
     */
    public boolean canImportPrevious() {
        if (!Files.isDirectory(settingsParentDir)) {
            return false;
        }
        try (Stream<Path> entries = Files.list(settingsParentDir)) {
            return entries.anyMatch(entry -> Files.isDirectory(entry) && !entry.equals(settingsDir));
        } catch (java.io.IOException e) {
            return false;
        }
    }

    public Path getSettingsRoot() {
        return settingsDir;
    }

    public Path getDefaultsRoot() {
        return getDefaultsDir();
    }

    public Path getApplicationRoot() {
        return installDir;
    }

    /**
     * The .app bundle on macOS, null elsewhere.
     */
    @Nullable
    public Path getAppDirectory() {
        for (Path dir = installDir; dir != null; dir = dir.getParent()) {
            Path fileName = dir.getFileName();
            if (fileName != null && fileName.toString().endsWith(".app")) {
                return dir;
            }
        }
        return null;
    }

    /**
     * The directory of the application's jar, or its parent when the jar sits in "lib".
     */
    @NotNull
    private static Path locateInstallDir() {
        try {
            CodeSource source = AppDirectories.class.getProtectionDomain().getCodeSource();
            if (source != null && source.getLocation() != null) {
                Path location = Paths.get(source.getLocation().toURI()).toAbsolutePath();
                Path dir = Files.isDirectory(location) ? location : location.getParent();
                if (dir != null && dir.getFileName() != null && "lib".equals(dir.getFileName().toString()) && dir.getParent() != null) {
                    dir = dir.getParent();
                }
                if (dir != null) {
                    return dir;
                }
            }
        } catch (URISyntaxException | SecurityException e) {
            // fall back to the working directory
        }
        return Paths.get("").toAbsolutePath();
    }

    @NotNull
    private static Path locateRuntimeDir() {
        String runtimeDir = System.getenv("XDG_RUNTIME_DIR");
        if (runtimeDir != null && !runtimeDir.isEmpty() && Files.isDirectory(Paths.get(runtimeDir))) {
            return Paths.get(runtimeDir);
        }
        return Paths.get(System.getProperty("java.io.tmpdir"));
    }
}
