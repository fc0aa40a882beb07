package norterex;

import java.nio.file.Path;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The {@link RecentStore} kept in recent.yml of the settings directory. A locked directory is
 * recorded there until it is unlocked, so a directory left behind by a crash can be recognized.
 */
public final class RecentStoreFile extends ConfigFileBase implements RecentStore, FileStore {
    private static final String LOCKED_PATHS = "lockedPaths";

    private RecentStoreFile(@NotNull Path file, @Nullable SettingsChangeListener listener) {
        super(file, listener, new HashSet());
    }

    @NotNull
    public static RecentStoreFile create(@NotNull Path settingsDir, @Nullable SettingsChangeListener listener) {
        return new RecentStoreFile(settingsDir.resolve("recent.yml"), listener);
    }

    @Override
    public boolean isLocked(@NotNull Path path) {
        final String key = path.toAbsolutePath().normalize().toString();
        synchronized (this) {
            return config.getSection(LOCKED_PATHS).getBoolean(key, false);
        }
    }

    @Override
    public void setLocked(@NotNull Path path, boolean locked) {
        final String key = path.toAbsolutePath().normalize().toString();
        synchronized (this) {
            final SettingsNode lockedPaths = config.getSection(LOCKED_PATHS);
            if (locked) {
                lockedPaths.putBoolean(key, true);
            } else {
                lockedPaths.remove(key);
            }
        }
    }
}
