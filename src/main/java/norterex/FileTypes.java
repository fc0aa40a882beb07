package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Tells what kind of entry a path of the file system is, without following symbolic links.
 */
public final class FileTypes {

    private FileTypes() {
    }

    /** The kind of entry at the path; UNKNOWN for a missing path or a special file. */
    @NotNull
    public static FileType typeOf(@NotNull Path path) {
        if (Files.isSymbolicLink(path)) {
            return FileType.SYMLINK;
        }
        if (Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)) {
            return FileType.FILE;
        }
        if (Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
            return FileType.DIR;
        }
        return FileType.UNKNOWN;
    }

    /** The target of the symbolic link, as stored in the link. */
    @NotNull
    public static String readLink(@NotNull Path path) throws GitCommandException {
        try {
            return Files.readSymbolicLink(path).toString();
        } catch (IOException | UnsupportedOperationException e) {
            final GitCommandException error = new GitCommandException("Could not read the symbolic link '" + path + "'.", e.getMessage());
            error.initCause(e);
            throw error;
        }
    }
}
