package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Told of the lines of a unified diff by a {@link DiffParser}. Line numbers count from 1, 0 where a
 * line has none on that side; the patch position counts the lines below the file's first hunk
 * header, starting at 1 and going on through later hunks.
 */
public interface PatchListener {

    /** A context line, present on both sides; the offset is newLineNo - oldLineNo. */
    void onUnchanged(@NotNull RepoPath path, int oldLineNo, int patchPosition, int newLineNo, int lineOffset) throws IOException;

    /** An added (old line number 0) or removed (new line number 0) line. */
    void onLine(@NotNull RepoPath path, int patchPosition, int oldLineNo, int newLineNo, @NotNull String line) throws IOException;
}
