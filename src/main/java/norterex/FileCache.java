package norterex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import com.miratra.q.io.BinaryInput;
import com.miratra.q.io.IoRunnable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A cache kept in one file of a directory. The file starts with the cache's name and its format
 * version; the subclass reads and writes the rest. Files of older names are read if the current
 * one does not exist yet. Changes are written by {@link #flush()} once the subclass marked them.
 */
public abstract class FileCache {

    private static final JdkLogger LOG = LoggerFactory.getLogger("git.nodecache");

    @NotNull
    private final Path directory;
    @NotNull
    private final String name;
    private final int version;
    @NotNull
    private final String fileName;
    @NotNull
    private final String[] oldFileNames;
    private boolean modified;

    protected FileCache(@NotNull Path directory, @NotNull String name, int version, @NotNull String fileName,
                        @NotNull String... oldFileNames) {
        this.directory = directory;
        this.name = name;
        this.version = version;
        this.fileName = fileName;
        this.oldFileNames = oldFileNames;
    }

    /**
     * Reads the content after the header.
     *
     * @param version   the format version the file was written with
     * @param cacheFile the file being read
     */
    protected abstract CacheLoadResult load(int version, BinaryInput input, Path cacheFile) throws IOException;

    /**
     * Writes the content after the header.
     *
     * @return a description of what was written, for the log
     */
    protected abstract String save(DataOutputStream stream, Path cacheFile) throws IOException;

    /** Forgets the content, as for an empty cache. */
    protected void clearState() {
    }

    /** Checks the content's consistency after changes. */
    protected void verify() {
    }

    @NotNull
    public Path getFile() {
        return directory.resolve(fileName);
    }

    /** Loads the file, if there is one; a file of another cache or version is dropped. */
    public void load() throws IOException {
        final Path file = findFile();
        if (file == null) {
            return;
        }
        final CacheLoadResult result;
        try (InputStream stream = new BufferedInputStream(Files.newInputStream(file))) {
            final BinaryInput input = new BinaryInput(stream);
            final String fileCacheName = input.readUTF();
            if (!name.equals(fileCacheName)) {
                throw new IOException("File " + file + " holds '" + fileCacheName + "' instead of '" + name + "'");
            }
            result = load(input.readInt(), input, file);
        }
        if (result.isReset()) {
            LOG.info("Resetting " + file + ": " + result.getDescription());
            clearState();
            delete();
            return;
        }
        LOG.debug("Loaded " + file + ": " + result.getDescription());
        modified = false;
        verify();
        final IoRunnable finisher = result.getFinisher();
        if (finisher != null) {
            finisher.run();
        }
    }

    /** Writes the cache to its file when it was changed since the last load or write. */
    public void flush() throws IOException {
        if (!modified) {
            return;
        }
        writeCache(getFile());
        modified = false;
    }

    /** Writes the whole cache to the file, through a temporary file next to it. */
    protected void writeCache(@NotNull Path file) throws IOException {
        Files.createDirectories(directory);
        final Path temp = file.resolveSibling(file.getFileName() + ".tmp");
        final String description;
        try (DataOutputStream stream = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(temp)))) {
            stream.writeUTF(name);
            stream.writeInt(version);
            description = save(stream, file);
        }
        Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        LOG.debug("Saved " + file + ": " + description);
    }

    /** Deletes the files of the cache and forgets its content. */
    public void delete() throws IOException {
        Files.deleteIfExists(getFile());
        for (String oldName : oldFileNames) {
            Files.deleteIfExists(directory.resolve(oldName));
        }
        clearState();
        modified = false;
    }

    protected void markDirty() {
        modified = true;
    }

    public boolean isModified() {
        return modified;
    }

    @Nullable
    private Path findFile() {
        final Path file = getFile();
        if (Files.isRegularFile(file)) {
            return file;
        }
        for (String oldName : oldFileNames) {
            final Path oldFile = directory.resolve(oldName);
            if (Files.isRegularFile(oldFile)) {
                return oldFile;
            }
        }
        return null;
    }
}
