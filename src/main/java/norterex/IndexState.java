/*
 * Reads the repository's index file and HEAD tree into one IndexTree of path nodes, each marked
 * with a status such as added, modified, unchanged or removed. walkIndex parses the index first,
 * creating a node per entry and feeding the same entries to an IndexSnapshotBuilder, then walks
 * the HEAD tree to compare each blob with its index entry. The tree is frozen with finish before
 * any lookup; findEntry, lookupEntry and hasChanges then query it. The index checksum and HEAD id
 * read at load time are kept so isUpToDate can tell when a reload is needed.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IndexState {

  private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.index");

  public static final IndexEntryStatus UNCHANGED = IndexEntryStatus.unchanged;

  /**
   * Resolves HEAD to a commit id, runs the full walk and logs how long it took.
   */
  public static IndexState loadState(@NotNull GitRepository repo, @NotNull CancellableMonitor monitor) {
    Path path = repo.getWorkTreePath();
    long start = System.currentTimeMillis();
    LOG.info("Starting index walk for " + path);

    IndexState result = walkIndex(repo, repo.resolveHeadCommit(), monitor);
    LOG.info("Index walk for " + path + " finished (" + (System.currentTimeMillis() - start) + "ms)");

    return result;
  }

  /**
   * Any throwable, checked or not, is rethrown unchanged through sneakyThrow; the monitor's
   * checkCancelled is called once per index entry and once per HEAD tree entry.
   */
  public static IndexState walkIndex(@NotNull final GitRepository repo, @Nullable CommitId headId, @NotNull final CancellableMonitor monitor) {
    try {
      // The HEAD id read here, before any parsing, is what isUpToDate later compares against, so a
      // HEAD change during the walk makes the state stale.
      CommitId startHeadId = repo.getHeadCommitId();
      CommitReader reader = repo.newDefaultWalk();
      CommitId headTreeId;
      // Without a HEAD commit there is no tree to compare, and every index entry keeps its added
      // or intent-to-add status.
      if (headId != null) {
        GitCommitInfo commit = GitRepository.findCommit(reader, headId);
        if (commit == null) {
          throw new OperationFailedException("HEAD points to invalid commit '" + headId + "'.");
        }

        headTreeId = commit.getTreeId();
      } else {
        headTreeId = null;
      }

      final Path indexPath = repo.getIndexFilePath();
      final IndexTree tree = new IndexTree();
      final IndexSnapshotBuilder builder = new IndexSnapshotBuilder(headId);
      CommitId indexId;
      try (InputStream stream = Files.newInputStream(indexPath)) {
        PathPool pool = new PathPool();
        indexId = Assertions.notNull(IndexParser.parse(stream, (pathBytes, fileSize, id, extended, mode, assumeValid, fsMonitorValid, skipWorktree, intentToAdd, stage, ctime, mtime, index, count) -> {
          monitor.checkCancelled();
          // A path with no parent cannot be attached to the tree; the error carries the raw bytes
          // in hex.
          RepoPath entryPath = pool.get(pathBytes, pathBytes.length);
          RepoPath parentPath = entryPath.getParent();
          if (parentPath == null) {
            throw new DetailedException("parentPath==null", StringHelpers.toHexString(pathBytes, true, true));
          }

          // Node creation happens before the duplicate check, so a second entry for an existing
          // path finds the node that already holds flag bits.
          IndexEntry node = tree.ensureNode(entryPath, parentPath, entryPath.getName());
          // The same path was already registered with overlapping flag bits.
          if ((node.getFlagBits() & mode.getBits()) != 0) {
            throwDuplicateEntry(indexPath, node.getPath(), pathBytes);
          }

          builder.add(entryPath, fileSize, id, extended, mode, assumeValid, fsMonitorValid, skipWorktree, intentToAdd, stage, ctime, mtime, index, count);
          node.setEntry(mode, id, stage, assumeValid, skipWorktree, mtime, ctime, fileSize);
          // The status set here is final for paths missing from HEAD; the HEAD pass below
          // overwrites it for paths present there.
          node.setStatus(intentToAdd ? IndexEntryStatus.intentToAdd : IndexEntryStatus.added);
          return true;
        }, false));
      } catch (NoSuchFileException e) {
        indexId = null;
      } catch (IOException e) {
        throw new OperationFailedException(e);
      }

      if (headTreeId != null) {
        PathPool pool = new PathPool();
        TreeWalkBuilder treeBuilder = repo.newBlobReader();
        treeBuilder.addTree(headTreeId);
        treeBuilder.setRecursive(true);

        TreeWalkWrapper walk = treeBuilder.build();
        while (walk.next()) {
          monitor.checkCancelled();

          RepoPath entryPath = pool.get(walk.getRawPath(), walk.getPathLength());
          IndexEntry node = tree.ensureNode(entryPath, entryPath.requireParent(), entryPath.getName());
          // The index id is captured before setHeadEntry stores the HEAD values, so the comparison
          // below uses what the index pass recorded.
          CommitId nodeHeadId = node.getIndexId();
          CommitId entryId = walk.getObjectId(0);
          GitFileMode entryMode = walk.getFileMode(0);
          node.setHeadEntry(entryId, entryMode);

          // Same object id and mode as the index gives unchanged, anything else modified; a HEAD
          // path with no index id is removed. E.g. a file with a matching id but a changed mode
          // counts as modified.
          if (nodeHeadId != null) {
            GitFileMode headMode = node.getFileMode();
            if (entryId.equals(nodeHeadId) && entryMode.equals(headMode)) {
              node.setStatus(IndexEntryStatus.unchanged);
            } else {
              node.setStatus(IndexEntryStatus.modified);
            }
          } else {
            node.setStatus(IndexEntryStatus.removed);
          }
        }
      }

      // finish must run after both passes and before the tree can be queried.
      tree.finish();

      IndexSnapshot snapshot = builder.build();
      return new IndexState(tree, snapshot, headId, startHeadId, indexId);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Builds a message naming the index file and the doubled path, plus the raw path bytes in hex,
   * and always throws.
   */
  private static void throwDuplicateEntry(Path indexPath, RepoPath entryPath, byte[] pathBytes) throws IOException, OperationFailedException {
    StringBuilder detail = new StringBuilder();
    detail.append("The Index file ");
    detail.append(indexPath);
    detail.append(" contains multiple entries for file '");
    detail.append(entryPath.getNativePath());
    detail.append("'.");
    detail.append("\n\n");
    detail.append("Refer to the [http://www.docs.example/norterex/howtos?source=norterex&page=trouble-shooting.index-with-filename-in-different-encodings NorteRex HowTos] for details on how to resolve this problem.");
    detail.append("\n\n");
    detail.append("Raw bytes: ");
    detail.append(StringHelpers.streamToHex(new ByteArrayInputStream(pathBytes), new StringBuilder()));
    throw new OperationFailedException("The Index contains the same file twice, but with different encoding.", detail.toString());
  }

  /**
   * Up to date means the index checksum on disk and the current HEAD id both still match the
   * values recorded by the walk that built this state.
   */
  public static boolean isUpToDate(@NotNull IndexState state, @NotNull GitRepository repo) {
    CommitId checksum = IndexParser.readChecksum(repo.getIndexFilePath());
    CommitId headCommitId = repo.getHeadCommitId();
    return Objects.equals(checksum, state.indexId) && Objects.equals(headCommitId, state.treeId);
  }

  /**
   * treeId holds the HEAD id read at the start of the walk, not a tree id.
   */
  private final IndexTree tree;
  private final IndexSnapshot snapshot;

  @Nullable
  private final CommitId headId;

  @Nullable
  private final CommitId treeId;

  @Nullable
  private final CommitId indexId;

  private IndexState(@NotNull IndexTree tree, @NotNull IndexSnapshot snapshot, @Nullable CommitId headId, @Nullable CommitId treeId, @Nullable CommitId indexId) {
    this.tree = tree;
    this.snapshot = snapshot;
    this.headId = headId;
    this.treeId = treeId;
    this.indexId = indexId;
  }

  @NotNull
  public IndexTree getTree() {
    return this.tree;
  }

  @Nullable
  public CommitId getHeadId() {
    return this.headId;
  }

  @NotNull
  public IndexSnapshot getSnapshot() {
    return this.snapshot;
  }

  public boolean hasEntry(@NotNull RepoPath path, @Nullable EntryFlags mode) {
    return this.findEntry(path, mode) != null;
  }

  /**
   * Looks up the exact path without recursion and returns the version stored for the given mode;
   * null when the path, that version, its file mode or its id is absent.
   */
  @Nullable
  public BlobRef findEntry(@NotNull RepoPath path, @Nullable EntryFlags mode) {
    IndexEntryCollector collector = new IndexEntryCollector();
    this.tree.collect(path, false, collector);
    IndexEntry entry = collector.findEntry(true);
    if (entry == null) {
      return null;
    } else {
      // The mode picks which of the entry's versions is used.
      EntryVersion version = entry.getVersion(mode);
      if (version == null) {
        return null;
      } else {
        GitFileMode blob = version.getBlob();
        CommitId id = version.getId();
        return blob != null && id != null ? new BlobRef(blob, id) : null;
      }
    }
  }

  /**
   * Same lookup as findEntry, but uses the entry's own object id and file mode rather than a
   * versioned one.
   */
  @Nullable
  public BlobRef lookupEntry(@NotNull RepoPath path) {
    IndexEntryCollector collector = new IndexEntryCollector();
    this.tree.collect(path, false, collector);
    IndexEntry entry = collector.findEntry(true);
    if (entry == null) {
      return null;
    } else {
      CommitId id = entry.getObjectId();
      GitFileMode blob = entry.getBlob();
      return id != null && blob != null ? new BlobRef(blob, id) : null;
    }
  }

  /**
   * Visits every node, with no early exit; a node counts as changed when it is not flagged up to
   * date and has any of the content, stat or mode dirty bits.
   */
  public boolean hasChanges() {
    final BooleanFlag changed = new BooleanFlag(false);
    this.tree.visit(new IndexEntryVisitor() {
      public void process(@NotNull IndexEntry entry) {
        int flags = entry.getFlagBits();
        if (!EntryFlags.isSet(flags, EntryFlags.UP_TO_DATE) && (EntryFlags.isSet(flags, EntryFlags.DIRTY_CONTENT) || EntryFlags.isSet(flags, EntryFlags.DIRTY_STAT) || EntryFlags.isSet(flags, EntryFlags.DIRTY_MODE))) {
          changed.set(true);
        }

      }
    });
    return changed.get();
  }

  // Rethrows any throwable without declaring checked exceptions.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast lets a checked exception escape a method that declares none.
    throw (T)thrown;
  }

}
