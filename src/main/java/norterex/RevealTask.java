package norterex;

import java.nio.file.Path;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens an ignore file for editing in the editor the settings give: the chosen one, or without a
 * choice the ignore file of the repository root, looked up in the ignore cache when the task runs;
 * a save runs the given refresher.
 */
final class RevealTask implements Runnable {

    @Nullable
    private final Path path;
    @NotNull
    private final ViewProvider settings;
    @NotNull
    private final Supplier rootEntry;
    @NotNull
    private final Runnable onSaved;

    RevealTask(@Nullable Path path, @NotNull ViewProvider settings, @NotNull Supplier rootEntry, @NotNull Runnable onSaved) {
        this.path = path;
        this.settings = settings;
        this.rootEntry = rootEntry;
        this.onSaved = onSaved;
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
            UiThread.invokeLater(() -> settings.openEditor(file, onSaved, () -> null));
        }
    }
}
