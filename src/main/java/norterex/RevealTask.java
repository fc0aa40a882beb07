package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.function.Supplier;

import com.miratra.common.io.FileRevealer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows an ignore file in the system's file manager: the chosen one, or without a choice the ignore
 * file of the repository root, looked up in the ignore cache when the task runs.
 */
final class RevealTask implements Runnable {

    private static final Logger2 LOG = LoggerFactory.getLogger("norterex.ignore");

    @Nullable
    private final Path path;
    @NotNull
    private final Supplier rootEntry;

    RevealTask(@Nullable Path path, @Nullable ViewProvider settings, @NotNull Supplier rootEntry) {
        this.path = path;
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
            new FileRevealer() {
                @Override
                protected void onRevealFailed(@NotNull IOException e, @NotNull Path failed) {
                    LOG.warn("Cannot show " + failed + ": " + e.getMessage());
                }
            }.reveal(target);
        }
    }
}
