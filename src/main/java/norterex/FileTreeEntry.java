/*
 * Holds one working-tree entry as immutable values: its repository path, its file system path, its
 * kind, size, modification time, content id, link target and executable flag. fromPath fills them
 * from a single attribute read that does not follow links, while the constructor takes them from a
 * caller that already knows them.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file, directory or link of the working tree as read from the file system.
 */
public class FileTreeEntry {

    @NotNull
    private final RepoPath path;
    @NotNull
    private final Path file;
    @NotNull
    private final FileType type;
    private final long size;
    private final long modifiedTime;
    private final long objectId;
    @Nullable
    private final String target;
    private final boolean executable;

    /**
     * @param modifiedTime the modification time in nanoseconds
     * @param objectId     an id of the content, -1 if not known
     * @param target       the target of a symbolic link
     */
    public FileTreeEntry(@NotNull RepoPath path, @NotNull Path file, @NotNull FileType type, long size, long modifiedTime, long objectId,
                         @Nullable String target, boolean executable) {
        this.path = path;
        this.file = file;
        this.type = type;
        this.size = size;
        this.modifiedTime = modifiedTime;
        this.objectId = objectId;
        this.target = target;
        this.executable = executable;
    }

    /**
     * Reads the entry of the file; links are not followed.
     */
    @NotNull
    public static FileTreeEntry fromPath(@NotNull Path file, @NotNull RepoPath path) throws OperationFailedException {
        try {
            // Links are not followed, so a symbolic link is typed as a link and its own size and
            // time are taken, not those of its target.
            final BasicFileAttributes attrs = Files.readAttributes(file, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
            final FileType type;
            final long size;
            if (attrs.isRegularFile()) {
                type = FileType.FILE;
                size = attrs.size();
            } else if (attrs.isDirectory()) {
                type = FileType.DIR;
                // Directories and special entries get size 0, so the size only means something for
                // files and links.
                size = 0L;
            } else if (attrs.isSymbolicLink()) {
                type = FileType.SYMLINK;
                size = attrs.size();
            } else {
                type = FileType.UNKNOWN;
                size = 0L;
            }
            // Only links carry a target, which is the text stored in the link itself.
            final String target = attrs.isSymbolicLink() ? Files.readSymbolicLink(file).toString() : null;
            // Always false on Windows and for links. Elsewhere, a file system without POSIX
            // permissions throws UnsupportedOperationException, which the catch below reports as a
            // failed read.
            final boolean executable = !UiPlatform.isWindows() && type != FileType.SYMLINK
                                       && Files.getPosixFilePermissions(file).contains(PosixFilePermission.OWNER_EXECUTE);
            // The time is converted to nanoseconds, the unit the constructor expects; the content
            // id stays -1 because nothing here reads the content.
            return new FileTreeEntry(path, file, type, size, attrs.lastModifiedTime().to(TimeUnit.NANOSECONDS), -1L, target, executable);
        } catch (IOException | UnsupportedOperationException e) {
            throw new OperationFailedException("Could not read '" + file + "'.", e);
        }
    }

    @NotNull
    public RepoPath getPath() {
        return path;
    }

    @NotNull
    public Path getFile() {
        return file;
    }

    @NotNull
    public FileType getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public long getObjectId() {
        return objectId;
    }

    @Nullable
    public String getTarget() {
        return target;
    }

    public boolean isExecutable() {
        return executable;
    }
}
