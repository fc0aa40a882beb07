package com.miratra.sc.application;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.StartupInfo;

/**
 * Loads the application's properties file from the settings directory. Its values become system
 * properties unless the command line already set them; the vmoptions file next to it is read by
 * the launcher, not here.
 */
public final class AppPropertiesLoader implements StartupInfo {

    private final Path propertiesFile;
    private final Path vmOptionsFile;
    private final Properties properties = new Properties();

    public AppPropertiesLoader(@NotNull AppDirectories app, @NotNull String propertiesFileName, @NotNull String vmOptionsFileName) {
        this.propertiesFile = app.getSettingsDir().resolve(propertiesFileName);
        this.vmOptionsFile = app.getSettingsDir().resolve(vmOptionsFileName);
    }

    @NotNull
    public Path getPropertiesFile() {
        return propertiesFile;
    }

    @NotNull
    public Path getVmOptionsFile() {
        return vmOptionsFile;
    }

    /**
     * A missing or unreadable file leaves the properties empty; the error is reported on stderr
     * because logging is not set up yet.
     */
    @Override
    public void load() {
        properties.clear();
        if (!Files.isRegularFile(propertiesFile)) {
            return;
        }
        try (InputStream in = Files.newInputStream(propertiesFile)) {
            properties.load(in);
        } catch (IOException | IllegalArgumentException e) {
            System.err.println("Could not read " + propertiesFile + ": " + e.getMessage());
            return;
        }
        for (String key : properties.stringPropertyNames()) {
            if (System.getProperty(key) == null) {
                System.setProperty(key, properties.getProperty(key));
            }
        }
    }

    @NotNull
    public Properties getProperties() {
        return properties;
    }

    @Override
    @Nullable
    public synchronized String get(@NotNull String key) {
        return properties.getProperty(key);
    }

    /** The value is written to the properties file at once; it takes effect at the next start. */
    @Override
    public synchronized void set(@NotNull String key, @NotNull String value) {
        properties.setProperty(key, value);
        store();
    }

    @Override
    public synchronized void remove(@NotNull String key) {
        if (properties.remove(key) != null) {
            store();
        }
    }

    @Override
    @NotNull
    public synchronized Set<String> getKeys() {
        return new TreeSet<>(properties.stringPropertyNames());
    }

    private void store() {
        try {
            Files.createDirectories(propertiesFile.getParent());
            try (OutputStream out = Files.newOutputStream(propertiesFile)) {
                properties.store(out, null);
            }
        } catch (IOException e) {
            System.err.println("Could not write " + propertiesFile + ": " + e.getMessage());
        }
    }
}
