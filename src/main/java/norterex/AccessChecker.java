package norterex;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;

/**
 * File system and configuration policy of a Git-SVN repository: how file modes, symlinks and
 * ignored files are told, and how boolean settings are read. DEFAULT asks the local file system and
 * the repository's git config.
 */
public interface AccessChecker {

    AccessChecker DEFAULT = new AccessChecker() {
    };

    /**
     * Whether file-level working copy operations are available; the plain checker has none.
     */
    default boolean isSupported() {
        return false;
    }

    @NotNull
    default FS getFS() {
        return FS.DETECTED;
    }

    @NotNull
    default FS getFileSystem() {
        return getFS();
    }

    default boolean isFileExecutable(@NotNull File file) {
        return getFS().canExecute(file);
    }

    default boolean isFileSymlink(@NotNull File file) {
        return Files.isSymbolicLink(file.toPath());
    }

    /**
     * Whether the executable bit can be kept in the given work tree.
     */
    default boolean supportsFileMode(@NotNull File workTree) {
        return getFS().supportsExecute();
    }

    default boolean supportsSymlinks(@NotNull File workTree) {
        return getFS().supportsSymlinks();
    }

    /**
     * Whether path names are UTF-8 encoded; on Windows they use the system encoding.
     */
    default boolean isUtf8Path() {
        return !GitSvnRepository.isWindows();
    }

    default boolean isIgnoredFile(@NotNull File file) {
        return false;
    }

    /**
     * Whether an entry of the repository may be processed; every entry may by default.
     */
    default boolean checkEntry(@NotNull GitSvnRepository repository, @NotNull String name, @NotNull String path, boolean directory) {
        return true;
    }

    /**
     * Reads a boolean value of the repository's git config, section and key as in "core.filemode".
     */
    default boolean isAllowed(@NotNull GitSvnRepository repository, @NotNull String section, @NotNull String key, boolean defaultValue) {
        return repository.getRepository().getConfig().getBoolean(section, key, defaultValue);
    }

    default boolean readBoolean(@NotNull GitSvnRepository repository, @NotNull String section, @NotNull String key, boolean defaultValue) {
        return isAllowed(repository, section, key, defaultValue);
    }
}
