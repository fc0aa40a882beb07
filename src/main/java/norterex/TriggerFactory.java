package norterex;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;


import org.jetbrains.annotations.NotNull;

/**
 * Creates trigger files in the runtime directory: small files that Git hooks or other processes
 * touch to tell the running application that something changed. Trigger files of earlier runs
 * are removed in the background when the factory is created.
 */
public final class TriggerFactory {

    private final Path directory;
    private final ProcessLauncher processLauncher;
    private final ExclusionCheckerFactory filter;
    private final String prefix;

    private TriggerFactory(@NotNull Path directory, @NotNull ProcessLauncher processLauncher, @NotNull ExclusionCheckerFactory filter, @NotNull String prefix) {
        this.directory = directory;
        this.processLauncher = processLauncher;
        this.filter = filter;
        this.prefix = prefix;
    }

    @NotNull
    public static TriggerFactory create(@NotNull Path directory, @NotNull ProcessLauncher processLauncher, @NotNull ExclusionCheckerFactory filter, @NotNull String prefix, @NotNull ActionExecutor actions) {
        TriggerFactory factory = new TriggerFactory(directory, processLauncher, filter, prefix);
        actions.runInBackground(factory::removeStaleTriggers);
        return factory;
    }

    /**
     * A new, empty trigger file.
     */
    @NotNull
    public Path createTrigger() throws IOException {
        Files.createDirectories(directory);
        Path trigger = Files.createTempFile(directory, prefix, ".trigger");
        trigger.toFile().deleteOnExit();
        return trigger;
    }

    @NotNull
    public ProcessLauncher getProcessLauncher() {
        return processLauncher;
    }

    @NotNull
    public ExclusionCheckerFactory getFilter() {
        return filter;
    }

    private void removeStaleTriggers() {
        if (!Files.isDirectory(directory)) {
            return;
        }
        try (DirectoryStream<Path> files = Files.newDirectoryStream(directory, prefix + "*.trigger")) {
            for (Path file : files) {
                Files.deleteIfExists(file);
            }
        } catch (IOException e) {
            LogFactory.get("norterex.triggers").warn("could not remove old trigger files", e);
        }
    }
}
