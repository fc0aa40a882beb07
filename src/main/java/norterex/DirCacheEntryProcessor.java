/*
 * Callback that receives each decoded dircache entry in file order, with its index and the total
 * entry count. Returning false tells the parser to stop.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public interface DirCacheEntryProcessor {

	boolean process(byte[] path, int size, @NotNull CommitId objectId, boolean contentNeedsCheck,
	      @NotNull MergeStage mergeStage, boolean assumeValid, boolean updateNeeded, boolean intentToAdd,
	      boolean skipWorktree, @NotNull GitFileMode fileMode, long ctimeNanos, long mtimeNanos, int index, int entryCount)
	      throws IOException, OperationFailedException;
}
