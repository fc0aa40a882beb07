package norterex;

import java.nio.file.Path;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens an ignore file for editing in the editor the settings give: the chosen one, or without a
 * choice the ignore file of the repository root, looked up in the ignore cache when the task runs.
 */
final class RevealTask implements Runnable {

    @Nullable
    private final Path path;
    @NotNull
    private final ViewProvider settings;
    @NotNull
    private final Supplier rootEntry;

    RevealTask(@Nullable Path path, @NotNull ViewProvider settings, @NotNull Supplier rootEntry) {
        this.path = path;
        this.settings = settings;
        this.rootEntry = rootEntry;
    }

    @Override
    public void run() {
        Path target = path;
        if (target == null) {
            final Object entry = rootEntry.get();
            if (entry instanceof IgnoreDirectory) {
                target = ((IgnoreDirectory) entry).getIgnoreFile();
            }
        }
        if (target != null) {
            final Path file = target;
            // The task runs in the background; the editor window opens on the UI thread.
            UiThread.invokeLater(() -> settings.openEditor(file, () -> {
            }, () -> null));
        }
    }
}
