package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the entries of a Git index file one after another.
 */
public final class IndexReader {
    private IndexReader() {
    }

    /**
     * Hands each entry of the index file to the processor until it returns false; a missing file
     * has no entries. With verifyChecksum the trailing SHA-1 of the file is checked. The processor
     * gets the times in milliseconds.
     */
    public static void readEntries(@NotNull Path indexFile, @NotNull DirCacheEntryProcessor processor, boolean verifyChecksum) {
        DirCacheParser.parseFile(indexFile, (path, size, objectId, contentNeedsCheck, mergeStage, assumeValid, updateNeeded, intentToAdd,
                                             skipWorktree, fileMode, ctimeNanos, mtimeNanos, index, entryCount) ->
                processor.process(path, size, objectId, contentNeedsCheck, mergeStage, assumeValid, updateNeeded, intentToAdd, skipWorktree,
                                  fileMode, ctimeNanos / 1_000_000L, mtimeNanos / 1_000_000L, index, entryCount), verifyChecksum);
    }
}
