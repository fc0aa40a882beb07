/*
 * Keeps per-key dismissed flags in the dismissed section of the config the base class holds for
 * tool-settings.yml in the given settings directory. Reads and writes are synchronized on the
 * store.
 */
package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The {@link ToolSettingsView} kept in tool-settings.yml of the settings directory.
 */
public final class ToolSettingsStore extends ConfigFileBase implements ToolSettingsView {
    private static final String DISMISSED = "dismissed";

    private ToolSettingsStore(@NotNull Path file, @Nullable SettingsChangeListener listener, @NotNull Set unreadable) {
        super(file, listener, unreadable);
    }

    @NotNull
    public static ToolSettingsStore create(@NotNull Path settingsDir, @Nullable SettingsChangeListener listener, @NotNull Set unreadable) {
        return new ToolSettingsStore(settingsDir.resolve("tool-settings.yml"), listener, unreadable);
    }

    @Override
    public synchronized boolean isDismissed(@NotNull String key) {
        return config.getSection(DISMISSED).getBoolean(key, false);
    }

    @Override
    public synchronized void setDismissed(@NotNull String key, boolean dismissed) {
        final SettingsNode node = config.getSection(DISMISSED);
        if (dismissed) {
            node.putBoolean(key, true);
        } else {
            // Clearing removes the key rather than storing false, so the section holds only
            // dismissed keys, and isDismissed falls back to its default of false for any key that
            // is absent.
            node.remove(key);
        }
    }
}
