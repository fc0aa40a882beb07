/*
 * Records one repository file: status data from a scan, which are all null when the entry is made
 * through of, plus disk facts read once in the constructor without following symbolic links. Type,
 * size, times and an access-flag string are fixed when the entry is built, so later changes on
 * disk do not show. toAttributes repackages these facts for comparison against the index, and
 * getFlags supplies default flags when no scan provided any.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file of a repository as the file tables show it: where it is, what it is on disk and, when a
 * status scan has seen it, its status.
 */
public class FileEntry {

    @NotNull
    private final Path fullPath;
    @NotNull
    private final RepoPath path;
    @NotNull
    private final FileType type;
    private final long size;
    private final long lastModified;
    private final long creationTime;
    @NotNull
    private final String attributes;
    @Nullable
    private final FileStatus status;
    @Nullable
    private final FileState state;
    @Nullable
    private final FileFlags flags;
    @Nullable
    private final IndexEntry indexEntry;

    public FileEntry(@NotNull Path fullPath, @NotNull RepoPath path, @Nullable FileStatus status, @Nullable FileState state,
                     @Nullable FileFlags flags, @Nullable IndexEntry indexEntry) {
        this.fullPath = fullPath;
        this.path = path;
        this.status = status;
        this.state = state;
        this.flags = flags;
        this.indexEntry = indexEntry;

        BasicFileAttributes attrs = null;
        try {
            // NOFOLLOW_LINKS makes a symbolic link report itself rather than its target. Any
            // IOException, such as for a missing file, leaves attrs null.
            attrs = Files.readAttributes(fullPath, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
        } catch (IOException e) {
            // missing on disk
        }
        // When nothing could be read, the entry has type UNKNOWN, size -1, both times 0 and an
        // empty attribute string.
        if (attrs == null) {
            type = FileType.UNKNOWN;
            size = -1;
            lastModified = 0;
            creationTime = 0;
        } else {
            // A link is checked first, so a link to a directory is SYMLINK. Anything that is
            // neither a directory nor a regular file, such as a device, is UNKNOWN.
            type = attrs.isSymbolicLink() ? FileType.SYMLINK : attrs.isDirectory() ? FileType.DIR : attrs.isRegularFile() ? FileType.FILE : FileType.UNKNOWN;
            // Directories, links and other non-regular entries get size -1.
            size = attrs.isRegularFile() ? attrs.size() : -1;
            lastModified = attrs.lastModifiedTime().toMillis();
            creationTime = attrs.creationTime().toMillis();
        }
        // The access flags are read only when the basic attributes were found, so a missing file
        // gets "" rather than "---".
        attributes = attrs == null ? "" : readAttributes(fullPath);
    }

    /**
     * The entry of a file that no status scan has looked at yet.
     */
    @NotNull
    public static FileEntry of(@NotNull Path fullPath, @NotNull RepoPath path) {
        return new FileEntry(fullPath, path, null, null, null, null);
    }

    @NotNull
    private static String readAttributes(@NotNull Path file) {
        StringBuilder sb = new StringBuilder();
        // Positions 0 to 2 always hold r, w and x or a '-', which toAttributes relies on; 'h' is
        // appended only for a hidden file.
        sb.append(Files.isReadable(file) ? 'r' : '-');
        sb.append(Files.isWritable(file) ? 'w' : '-');
        sb.append(Files.isExecutable(file) ? 'x' : '-');
        try {
            if (Files.isHidden(file)) {
                sb.append('h');
            }
        } catch (IOException e) {
            // leave out the hidden flag
        }
        return sb.toString();
    }

    @NotNull
    public File getFile() {
        return fullPath.toFile();
    }

    @NotNull
    public RepoPath getPath() {
        return path;
    }

    @NotNull
    public FileType getType() {
        return type;
    }

    /**
     * The size in bytes, -1 for anything but a regular file.
     */
    public long getSize() {
        return size;
    }

    /**
     * The modification time in milliseconds, 0 if unknown.
     */
    public long getLastModified() {
        return lastModified;
    }

    /**
     * The access flags, e.g. "rw-" or "r-xh" for a hidden executable.
     */
    @NotNull
    public String getAttributes() {
        return attributes;
    }

    /**
     * The entry's file as the attributes a status check compares with the index.
     */
    @NotNull
    public FileAttributes toAttributes() {
        // A path without a file name, such as a root, uses its whole string as the name.
        final String name = fullPath.getFileName() != null ? fullPath.getFileName().toString() : fullPath.toString();
        // Index 2 is the x position: "r-xh" is executable. The empty string of a missing file
        // fails the length check and counts as not executable.
        final boolean executable = attributes.length() > 2 && attributes.charAt(2) == 'x';
        return new FileAttributes() {
            @NotNull
            @Override
            public FileType getType() {
                return type;
            }

            @Override
            public boolean isExecutable() {
                return executable;
            }

            @Override
            public long getSize() {
                return size;
            }

            @Override
            public long getLastModified() {
                return lastModified;
            }

            @Override
            public long getCreationTime() {
                return creationTime;
            }

            @Override
            public Path getPath() {
                return fullPath;
            }

            @NotNull
            @Override
            public String getName() {
                return name;
            }
        };
    }

    @Nullable
    public FileStatus getStatus() {
        return status;
    }

    @Nullable
    public FileState getState() {
        return state;
    }

    @NotNull
    public FileFlags getFlags() {
        // Without scan flags, a new FileFlags is built on each call: MISSING when the type is
        // UNKNOWN, which includes an existing special file, and UNKNOWN otherwise.
        return flags != null ? flags : new FileFlags(type == FileType.UNKNOWN ? WorkingTreeStatusType.MISSING : WorkingTreeStatusType.UNKNOWN);
    }

    @Nullable
    public IndexEntry getIndexEntry() {
        return indexEntry;
    }

    @Override
    public String toString() {
        return path.toString();
    }
}
