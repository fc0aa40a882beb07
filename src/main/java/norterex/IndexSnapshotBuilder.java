/*
 * Collects index entries, as the index parser delivers them with their position and the total
 * count, into parallel arrays and then wraps them in an IndexSnapshot. The arrays are sized on the
 * first add, so every entry must report the same count. build may be called with no entries and
 * then yields an empty snapshot. The arrays are handed to the snapshot without copying.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class IndexSnapshotBuilder {

  private final CommitId headId;

  private RepoPath[] entries;
  private EntryFlags[] modes;
  private byte[] flags;
  private GitFileMode[] stages;
  private long[] mtimes;
  private int[] fileSizes;
  private CommitId[] ids;

  public IndexSnapshotBuilder(@Nullable CommitId headId) {
    this.headId = headId;
  }

  public void add(RepoPath path, int fileSize, CommitId id, boolean extended, EntryFlags mode, boolean assumeValid, boolean fsMonitorValid, boolean skipWorktree, boolean intentToAdd, GitFileMode stage, long ctime, long mtime, int index, int count) {
    // The first entry decides the array size; a later entry with a different count fails the check
    // instead of writing past the end.
    if (entries == null) {
      allocate(count);
    } else {
      Assertions.verify(count == entries.length);
    }

    // Each entry goes into its own slot by index, so entries may arrive in any order; slots never
    // filled stay null or zero.
    entries[index] = path;
    ids[index] = id;
    modes[index] = mode;
    flags[index] = packFlags(assumeValid, intentToAdd, skipWorktree, extended);
    stages[index] = stage;
    mtimes[index] = mtime;
    fileSizes[index] = fileSize;
  }

  public IndexSnapshot build() {
    // An empty or missing index never calls add, so zero-length arrays are made here to keep the
    // snapshot's fields non-null.
    if (entries == null) {
      allocate(0);
    }

    return new IndexSnapshot(entries, modes, flags, stages, mtimes, fileSizes, ids, headId);
  }

  private void allocate(int count) {
    entries = new RepoPath[count];
    modes = new EntryFlags[count];
    flags = new byte[count];
    stages = new GitFileMode[count];
    mtimes = new long[count];
    fileSizes = new int[count];
    ids = new CommitId[count];
  }

  // Packs the four flags into bits 0 to 3.
  private static byte packFlags(boolean assumeValid, boolean intentToAdd, boolean skipWorktree, boolean extended) {
    // Example: assumeValid and extended set, the other two clear, gives 1 | 8 = 9.
    return (byte)((assumeValid ? 1 : 0) << 0 | (intentToAdd ? 1 : 0) << 1 | (skipWorktree ? 1 : 0) << 2 | (extended ? 1 : 0) << 3);
  }

}
