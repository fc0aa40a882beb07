package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNPropertyValue;

/**
 * Base of the handlers that keep Subversion properties in a Git metadata file of the tree, e.g.
 * svn:ignore in ".gitignore". When the walk enters a directory holding the file, its content is
 * turned into the properties of the directory or of its entries, and the file itself is left out
 * of the Subversion form of the tree. Properties set from the Subversion side are recorded as well.
 */
public abstract class PropertyFileHandler extends NoOpHandler {

    /**
     * The properties found so far, by the path of the directory or file they belong to.
     */
    private final Map<String, Map<String, SVNPropertyValue>> properties = new HashMap<>();

    /**
     * The directories whose metadata file was left out of the Subversion form.
     */
    private final Set<String> hiddenIn = new HashSet<>();

    /**
     * The name of the metadata file in a directory, e.g. ".gitignore".
     */
    @NotNull
    protected abstract String getFileName();

    /**
     * Whether the metadata file has no place in the Subversion form of the tree; several handlers
     * may read the same file, and only one of them hides it.
     */
    protected boolean hidesFile() {
        return true;
    }

    /**
     * Turns the lines of the directory's metadata file into properties with
     * {@link #putProperty}; the directory's entries are in the model.
     */
    protected abstract void parse(@NotNull TreeEntry directory, @NotNull String dirPath, @NotNull List<String> lines);

    protected final void putProperty(@NotNull String path, @NotNull String name, @NotNull String value) {
        properties.computeIfAbsent(path, key -> new LinkedHashMap<>()).put(name, SVNPropertyValue.create(value));
    }

    @Override
    public void onDirectoryEntered(TreeEntry model, String dirPath, boolean isParentSymlink) {
        model.moveTo(getFileName());
        final GitTreeEntry file = model.current();
        if (!file.isSkipped() && file.getFileMode() == EntryType.FILE && file.getObjectId() != null) {
            final List<String> lines = readLines(model.openStream());
            if (hidesFile()) {
                file.setExists(false);
                hiddenIn.add(dirPath);
            }
            model.reset();
            parse(model, dirPath, lines);
        }
        model.reset();
    }

    /**
     * Once a directory is complete in the Git form again, its metadata file is back as well.
     */
    @Override
    public void updateSymlinkTargets(TreeEntry model, String prefix) {
        if (!hiddenIn.remove(prefix)) {
            return;
        }
        model.moveTo(getFileName());
        final GitTreeEntry file = model.current();
        if (!file.isSkipped()) {
            file.setExists(true);
        }
        model.reset();
    }

    @Override
    public Map getProperties(TreeEntry model, String entryPath) {
        final Map<String, SVNPropertyValue> own = properties.get(entryPath);
        return own != null ? Collections.unmodifiableMap(own) : GitTreeEntry.EMPTY_MAP;
    }

    @Override
    public PathMapSource getPropertyValue(TreeEntry model, String entryPath) {
        return null;
    }

    @Override
    public void setProperty(TreeEntry model, String path, String name, SVNPropertyValue value) {
        if (!isSpecialProperty(name)) {
            return;
        }
        if (value == null) {
            final Map<String, SVNPropertyValue> own = properties.get(path);
            if (own != null) {
                own.remove(name);
            }
        } else {
            properties.computeIfAbsent(path, key -> new LinkedHashMap<>()).put(name, value);
        }
    }

    /**
     * The names of the file entries of the directory, in tree order.
     */
    @NotNull
    protected static List<String> fileNames(@NotNull TreeEntry directory) {
        final List<String> names = new ArrayList<>();
        for (GitTreeEntry entry : directory.getEntries()) {
            if (entry.exists() && entry.getFileMode().isFile()) {
                names.add(entry.getPath());
            }
        }
        return names;
    }

    /**
     * The lines of the file without comments and blank lines, trimmed.
     */
    @NotNull
    private static List<String> readLines(@NotNull InputStream stream) {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = stream) {
            final byte[] buffer = new byte[8192];
            for (int read = in.read(buffer); read >= 0; read = in.read(buffer)) {
                bytes.write(buffer, 0, read);
            }
        } catch (IOException e) {
            throw CommitWalkException.wrap(e);
        }
        final List<String> lines = new ArrayList<>();
        for (String line : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("\r?\n")) {
            final String trimmed = line.trim();
            if (!trimmed.isEmpty() && !trimmed.startsWith("#")) {
                lines.add(trimmed);
            }
        }
        return lines;
    }

    /**
     * The path of an entry of the directory.
     */
    @NotNull
    protected static String pathOf(@NotNull String dirPath, @NotNull String name) {
        return PathUtils.joinPath(dirPath, name);
    }

    /**
     * Applies the line of an attributes-style file ("pattern attr attr=value ...") to the files of
     * the directory the pattern matches; returns the attribute tokens, or null for a line without
     * any.
     */
    @Nullable
    protected static String[] attributesOf(@NotNull String line) {
        final String[] tokens = line.split("\\s+");
        return tokens.length < 2 ? null : tokens;
    }

    /**
     * Whether the pattern of an attributes-style line applies to the file name; patterns with a
     * slash apply to no entry of the directory itself.
     */
    protected static boolean matches(@NotNull String pattern, @NotNull String name) {
        final String local = pattern.startsWith("/") ? pattern.substring(1) : pattern;
        return !local.contains("/") && PathUtils.matchesWildcardPattern(local, name);
    }
}
