package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import com.miratra.norterex.RepositorySettings;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the repository settings in step with their file: when the file is changed outside of
 * this instance (by hand or by another instance), the settings are read again and the main
 * window is told through the dispatcher.
 */
public final class SettingsSync {

    private static final long INTERVAL_MS = 2000;

    private SettingsSync() {
    }

    public static void install(@NotNull RepositorySettings settings, @NotNull Dispatcher dispatcher) {
        Path file = settings.getFile();
        Thread watcher = new Thread(() -> {
            FileTime known = lastModified(file);
            while (true) {
                try {
                    Thread.sleep(INTERVAL_MS);
                } catch (InterruptedException e) {
                    return;
                }
                FileTime current = lastModified(file);
                if (current != null && !current.equals(known)) {
                    known = current;
                    settings.sync(false);
                    dispatcher.dispatch("settingsChanged", file.toString());
                }
            }
        }, "settings-sync");
        watcher.setDaemon(true);
        watcher.start();
    }

    private static FileTime lastModified(Path file) {
        try {
            return Files.getLastModifiedTime(file);
        } catch (IOException e) {
            return null;
        }
    }
}
