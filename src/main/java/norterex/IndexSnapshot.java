/*
 * Holds a flat, path-sorted copy of every index entry so that two index readings, or two commits,
 * can be compared cheaply. IndexSnapshotBuilder fills parallel arrays slot by slot, and IndexState
 * keeps the finished snapshot. diff merges two snapshots' sorted entry arrays and returns the
 * paths whose entry is missing on one side or differs in any stored field. changesSince uses the
 * stored HEAD id to walk the trees of two commits and collect every path the tree walk reports.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IndexSnapshot {

  private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.index.snapshot");
  private static final boolean ASSERTIONS_ENABLED = Environment.isAssertionsEnabled();

  /**
   * The seven arrays are parallel: slot k of each describes the entry at entries[k], and all have
   * the count passed to the builder.
   */
  private final RepoPath[] entries;
  private final EntryFlags[] modes;
  private final byte[] flags;
  private final GitFileMode[] stages;
  private final long[] mtimes;
  private final int[] fileSizes;
  private final CommitId[] ids;
  /**
   * HEAD commit at the time the index was read, or null when there was none; changesSince compares
   * against it.
   */
  private final CommitId headId;

  IndexSnapshot(@NotNull RepoPath[] entries, @NotNull EntryFlags[] modes, @NotNull byte[] flags, @NotNull GitFileMode[] stages, @NotNull long[] mtimes, @NotNull int[] fileSizes, @NotNull CommitId[] ids, @Nullable CommitId headId) {
    this.entries = entries;
    this.modes = modes;
    this.flags = flags;
    this.stages = stages;
    this.mtimes = mtimes;
    this.fileSizes = fileSizes;
    this.ids = ids;
    this.headId = headId;
  }

  //#################################################################################################
  // Implementation

  // Both entry arrays are sorted by path; they are merged and every path that differs is collected.
  public List diff(@NotNull IndexSnapshot other) {
    // i and j are cursors into this and other; each step advances at least one of them, so the
    // loop ends after at most the sum of both lengths.
    int i = 0;
    int j = 0;
    List result = new ArrayList();

    // The previous paths are only tracked while assertions are enabled, to check that both inputs
    // really are sorted.
    RepoPath prevEntry = null;
    RepoPath prevOtherEntry = null;
    while(i < entries.length && j < other.entries.length) {
      RepoPath entry = entries[i];
      RepoPath otherEntry = other.entries[j];
      if (ASSERTIONS_ENABLED) {
        Assertions.verify(prevEntry == null || prevEntry.getNativePath().compareTo(entry.getNativePath()) <= 0);
        Assertions.verify(prevOtherEntry == null || prevOtherEntry.getNativePath().compareTo(otherEntry.getNativePath()) <= 0);

        prevEntry = entry;
        prevOtherEntry = otherEntry;
      }

      // Different paths: the smaller one cannot appear later on the other side, so it is reported
      // and only its cursor moves. E.g. this [a, b, d] against other [a, c] reports b, then c, and
      // d comes from the tail loop.
      if (!Objects.equals(entry, otherEntry)) {
        if (entry.getNativePath().compareTo(otherEntry.getNativePath()) < 0) {
          result.add(entry);
          ++i;
        } else {
          result.add(otherEntry);
          ++j;
        }
        continue;
      }

      // Same path on both sides: it is reported once, as this snapshot's entry, if any stored
      // field or object id differs.
      if (modes[i] != other.modes[j] ||
              flags[i] != other.flags[j] ||
              stages[i] != other.stages[j] ||
              mtimes[i] != other.mtimes[j] ||
              fileSizes[i] != other.fileSizes[j] ||
              !Objects.equals(ids[i], other.ids[j])) {
        result.add(entry);
      }

      ++i;
      ++j;
    }

    // Once either side runs out, every remaining entry on the other side has no partner and is
    // reported.
    while(i < entries.length) {
      result.add(entries[i]);
      ++i;
    }

    while(j < other.entries.length) {
      result.add(other.entries[j]);
      ++j;
    }

    return result;
  }

  /**
   * Returns the paths that differ between the given commit and the stored HEAD commit, as reported
   * by a recursive tree walk.
   */
  public List changesSince(@Nullable CommitId commitId, @NotNull GitRepository repo) {
    // Equal ids, including both null, mean nothing can differ, so no repository access is needed.
    if (Objects.equals(headId, commitId)) {
      return new ArrayList();
    }

    CommitReader reader = repo.newDefaultWalk();
    GitCommitInfo newCommit = commitId != null ? GitRepository.findCommit(reader, commitId) : null;
    GitCommitInfo oldCommit = headId != null ? GitRepository.findCommit(reader, headId) : null;
    // If neither id resolves to a commit, there is nothing to compare; if only one resolves, only
    // its tree is added to the walk.
    if (newCommit == null && oldCommit == null) {
      LOG.warn("Obsolete Index snapshots for " + repo.getWorkTreePath());
      return new ArrayList();
    }

    TreeWalkBuilder builder = repo.newBlobReader();
    if (newCommit != null) {
      builder.addTree(newCommit.getTreeId());
    }

    if (oldCommit != null) {
      builder.addTree(oldCommit.getTreeId());
    }

    builder.reset();
    builder.setAnyDiffFilter();
    builder.setRecursive(true);
    TreeWalkWrapper walk = builder.build();
    List list = new ArrayList();
    PathPool pool = new PathPool();
    // Paths are interned through one pool for this walk, so repeated parent prefixes are shared.
    while(walk.next()) {
      list.add(pool.get(walk.getRawPath(), walk.getPathLength()));
    }

    return list;

  }

}
