package norterex;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;


import org.jetbrains.annotations.NotNull;

/**
 * Creates trigger files in the runtime directory: small files that Git hooks or other processes
 * touch to tell the running application that something changed. Trigger files of earlier runs
 * are removed in the background when the factory is created.
 */
public final class TriggerFactory implements Lifecycle {

    private final Path directory;
    private final ProcessLauncher processLauncher;
    private final ExclusionCheckerFactory filter;
    private final String prefix;
    // The modification time of each trigger file when it was last read.
    private final Map<Path, Long> triggerTimes = new ConcurrentHashMap<>();
    // Trigger files created by this factory, kept by the background cleanup.
    private final Set<Path> createdTriggers = ConcurrentHashMap.newKeySet();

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
    public synchronized Path createTrigger() throws IOException {
        Files.createDirectories(directory);
        Path trigger = Files.createTempFile(directory, prefix, ".trigger");
        createdTriggers.add(trigger);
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

    /**
     * Removes the trigger files when the application ends.
     */
    @Override
    public void shutdown() {
        createdTriggers.clear();
        removeStaleTriggers();
    }

    /**
     * Re-reads the trigger files: a file touched since the last reading is logged as fired, a new
     * one is remembered, a file that is gone is forgotten.
     */
    @Override
    public void refresh() {
        Set<Path> present = new HashSet<>();
        if (Files.isDirectory(directory)) {
            try (DirectoryStream<Path> files = Files.newDirectoryStream(directory, prefix + "*.trigger")) {
                for (Path file : files) {
                    present.add(file);
                    long modified = Files.getLastModifiedTime(file).toMillis();
                    Long previous = triggerTimes.put(file, modified);
                    if (previous != null && previous != modified) {
                        LogFactory.get("norterex.triggers").info("trigger fired: " + file.getFileName());
                    }
                }
            } catch (IOException e) {
                LogFactory.get("norterex.triggers").warn("could not read the trigger files", e);
            }
        }
        triggerTimes.keySet().retainAll(present);
    }

    private synchronized void removeStaleTriggers() {
        if (!Files.isDirectory(directory)) {
            return;
        }
        try (DirectoryStream<Path> files = Files.newDirectoryStream(directory, prefix + "*.trigger")) {
            for (Path file : files) {
                if (!createdTriggers.contains(file)) {
                    Files.deleteIfExists(file);
                }
            }
        } catch (IOException e) {
            LogFactory.get("norterex.triggers").warn("could not remove old trigger files", e);
        }
    }
}
