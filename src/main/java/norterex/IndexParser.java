package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the Index through {@link DirCacheParser}, handing each entry on with its stage as
 * {@link EntryFlags}.
 */
final class IndexParser {

    interface EntryCallback {
        /**
         * Returning false stops parsing, and parse then returns null.
         */
        boolean accept(byte[] path, int fileSize, @NotNull CommitId id, boolean extended, @NotNull EntryFlags mode,
                       boolean assumeValid, boolean fsMonitorValid, boolean skipWorktree, boolean intentToAdd,
                       @NotNull GitFileMode stage, long ctime, long mtime, int index, int count)
                throws IOException, OperationFailedException;
    }

    private IndexParser() {
    }

    /**
     * Returns the Index checksum, or null when the callback stopped early.
     */
    @Nullable
    static CommitId parse(@Nullable InputStream stream, @NotNull EntryCallback callback, boolean computeChecksum) throws OperationFailedException {
        return DirCacheParser.parseStream(stream, (path, size, objectId, contentNeedsCheck, mergeStage, assumeValid, updateNeeded, intentToAdd, skipWorktree, fileMode, ctimeNanos, mtimeNanos, index, entryCount) ->
                callback.accept(path, size, objectId, contentNeedsCheck, EntryFlags.of(mergeStage), assumeValid, updateNeeded, skipWorktree, intentToAdd, fileMode, ctimeNanos, mtimeNanos, index, entryCount),
                computeChecksum);
    }

    @Nullable
    static CommitId readChecksum(@NotNull Path indexFile) {
        return DirCacheParser.readChecksum(indexFile);
    }
}
