package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Settings kept in one file. The file is read when the object is created; sync(true) writes the
 * changes back and sync(false) reads the file again.
 */
public abstract class ConfigFileBase {
    @NotNull
    protected final Path file;
    @NotNull
    protected final RootSettings root;
    /**
     * The same settings tree as root.
     */
    @NotNull
    protected final SettingsNode config;
    /**
     * The file's time when it was last read or written.
     */
    @Nullable
    private FileTime fileTime;

    protected ConfigFileBase(@NotNull Path file, @Nullable SettingsChangeListener listener, @NotNull Set modifiedFiles) {
        this(file, listener, null, modifiedFiles);
    }

    /**
     * When the file does not exist yet, the settings are taken from the older file of the given
     * name in the same directory, and the file is reported as modified so it gets written.
     */
    protected ConfigFileBase(@NotNull Path file, @Nullable SettingsChangeListener listener, @Nullable String legacyFileName, @NotNull Set modifiedFiles) {
        this.file = file;
        RootSettings loaded = loadRoot(file, listener, modifiedFiles);
        if (loaded == null && legacyFileName != null) {
            loaded = loadRoot(file.resolveSibling(legacyFileName), listener, new HashSet());
            if (loaded != null) {
                modifiedFiles.add(file);
            }
        }
        if (loaded == null) {
            loaded = new RootSettings();
            if (listener != null) {
                loaded.setListener(listener);
            }
        }
        this.root = loaded;
        this.config = loaded;
        this.fileTime = lastModified(file);
    }

    /**
     * Returns null when there is no such file. A file whose content had to be migrated is added to
     * modifiedFiles.
     */
    @Nullable
    protected static RootSettings loadRoot(@NotNull Path file, @Nullable SettingsChangeListener listener, @NotNull Set modifiedFiles) {
        if (!Files.isRegularFile(file)) {
            return null;
        }
        BooleanFlag migrated = new BooleanFlag();
        RootSettings result = ConfigIo.load(file, listener, migrated);
        if (migrated.isSet()) {
            modifiedFiles.add(file);
        }
        return result;
    }

    @NotNull
    public Path getFile() {
        return file;
    }

    /**
     * Stores the settings when they changed since the last store, or re-reads them from the file
     * when it changed since it was last read or written. The nodes the settings hold keep their
     * content while the file is unchanged.
     */
    public void sync(boolean store) {
        if (store) {
            if (root.consumeChanged()) {
                ConfigIo.save(root, file, true);
                fileTime = lastModified(file);
            }
            return;
        }

        FileTime current = lastModified(file);
        if (current == null || current.equals(fileTime)) {
            return;
        }
        RootSettings loaded = loadRoot(file, null, new HashSet());
        if (loaded != null) {
            fileTime = current;
            root.clear();
            root.importMap(loaded.isSelectionEmpty());
            root.consumeChanged();
        }
    }

    @Nullable
    private static FileTime lastModified(@NotNull Path file) {
        try {
            return Files.getLastModifiedTime(file);
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
