package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the start has to do about an update: the updater's lock directory and log, and the first
 * start of a new version, which shows the release notes before the main window.
 */
public final class StartupGuard {

    /**
     * A lock directory older than this was left by an updater that did not finish.
     */
    private static final long STALE_AFTER_MS = 60L * 60L * 1000L;

    private final Path stateFile;

    public StartupGuard(@NotNull Path stateFile) {
        this.stateFile = stateFile;
    }

    @NotNull
    public static Path lockDir() {
        return Paths.get(System.getProperty("java.io.tmpdir"), RepositoryLabels.getLabelB().toLowerCase(Locale.ROOT) + "-updater");
    }

    public static boolean isStale(@NotNull Path lockDir) {
        try {
            return Files.isDirectory(lockDir) && System.currentTimeMillis() - Files.getLastModifiedTime(lockDir).toMillis() > STALE_AFTER_MS;
        } catch (IOException e) {
            return false;
        }
    }

    @NotNull
    public static Path resolveLog(@NotNull Path lockDir) {
        return lockDir.resolve("updater-log.txt");
    }

    /**
     * Copies the updater's log to the target: null when there is no log, TRUE when it was copied,
     * FALSE when copying failed.
     */
    @Nullable
    public static Boolean createUpdaterLog(@NotNull Path target, @NotNull Path updaterLog) {
        if (!Files.isRegularFile(updaterLog)) {
            return null;
        }
        try {
            Files.copy(updaterLog, target, StandardCopyOption.REPLACE_EXISTING);
            return Boolean.TRUE;
        } catch (IOException e) {
            LogFactory.get("norterex.update").warn("could not copy the updater log", e);
            return Boolean.FALSE;
        }
    }

    /**
     * On the first start of a version with release notes, the notes are shown and the runnable
     * runs after them; true then. Otherwise nothing is done and false is returned. A message
     * about the last update (updateState) is shown along with the notes.
     */
    public boolean handleStartup(@Nullable String releaseNotes, @NotNull Runnable runnable, @NotNull Environment env, @Nullable String updateState, @NotNull ModifierFormat format) {
        String version = env.getVersion();
        String lastVersion = readLastVersion();
        writeLastVersion(version);
        if (releaseNotes == null || version.equals(lastVersion)) {
            return false;
        }

        String details = updateState != null ? updateState + "\n\n" + releaseNotes : releaseNotes;
        MessageBoxes.showInfo("sgReleaseNotes", "What's New", RepositoryLabels.getLabelB() + " has been updated to version " + version + ".", details, false, format);
        runnable.run();
        return true;
    }

    @Nullable
    private String readLastVersion() {
        try {
            return Files.isRegularFile(stateFile) ? new String(Files.readAllBytes(stateFile), StandardCharsets.UTF_8).trim() : null;
        } catch (IOException e) {
            return null;
        }
    }

    private void writeLastVersion(@NotNull String version) {
        try {
            Files.write(stateFile, version.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogFactory.get("norterex.update").warn("could not write " + stateFile, e);
        }
    }
}
