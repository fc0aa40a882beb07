/*
 * Finds renames among the entries of a working tree scan. As a scan handler it sees each scanned
 * item and notes whether any could be part of a rename. detectRenames, called after the scan,
 * walks the scanned tree again, hands the candidates to a RenameCollector, and replaces each
 * candidate in the scanner with a clone carrying the pairing found for it, or none.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WorkingTreeRenameDetector implements ScanHandler {
  private static final JdkLogger log = LoggerFactory.getLogger("norterex.local.refresh");
  private final ItemCloner cloner;
  @NotNull
  private final RootChecker rootChecker;

  /**
   * Set once any handled item was a rename candidate; detectRenames does nothing while it is
   * false.
   */
  private boolean changed;

  public WorkingTreeRenameDetector(@NotNull final ItemCloner cloner, @NotNull final RootChecker rootChecker) {
    this.cloner = cloner;
    this.rootChecker = rootChecker;
  }

  public void addCandidate(final ScanFilters item) {
    changed |= isRenameCandidate(item);
  }

  @SuppressWarnings("RedundantThrows")
  public void detectRenames(
    @NotNull final RepoPath path,
    final ProgressTracker scanner,
    @NotNull final RenameSettings renameSettings,
    @NotNull final LocalGitRepository repo,
    @NotNull final ScanResult scanResult,
    @Nullable final ParentRepo referenceListener,
    @Nullable final Set reportedPaths,
    @NotNull final PathSpec scanContext) throws OperationFailedException {

    if (changed == false) {
      return;
    }
    if (renameSettings.getMode() == RenameMode.off) {
      return;
    }

    // The walk below reads the scanner, so it must not have been stopped.
    Assertions.assertTrue(scanner.isStopped() == false);

    final List candidates = new ArrayList<>();
    // Nested roots are not scanned for rename candidates of this root.
    scanner.walk(path, WalkOrder.preOrder, (currentPath, directory, file, children, siblings, walkState) -> {
              // The start directory is always walked even when it is a root; only roots below it
              // are skipped, together with their children.
              if (currentPath.equals(path) == false) {
                if(directory != null && rootChecker.isRoot(directory) == true) {
                  return WalkResult.skipChildren;
                }
              }

              for (Iterator it = children.iterator(); it.hasNext(); ) {
                final ScanFilters child = (ScanFilters) it.next();
                if (WorkingTreeRenameDetector.this.isRenameCandidate(child)) {
                  candidates.add(child);
                }
              }

              return WalkResult.continu;
          });

    if (candidates.isEmpty() == true) {
      log.trace("No rename candidates found");
      return;
    }

    final RenameCollector collector = new RenameCollector(renameSettings.getOptions(), repo, scanResult, ProgressReporter.NONE, new RenameDiagnostics(this, scanner, candidates, scanContext, reportedPaths));
    // Keyed by the path relative to the walked root, which is the path the collector reports back;
    // a later candidate with the same relative path replaces the earlier one.
    final Map candidatesByPath = new HashMap<>();
    for (final Iterator it = candidates.iterator(); it.hasNext(); ) {
      final ScanFilters candidate = (ScanFilters) it.next();
      final EntryStatus stats = candidate.getEntryStatus();
      final StatusFlags flags = candidate.getFlags();
      final IndexStatusType indexType = flags != null ? flags.getType() : null;
      final IndexStatus indexStatus = stats != null ? stats.getStatus() : null;
      final RepoPath relPath = candidate.getPath().relativizeOrThrow(path);
      candidatesByPath.put(relPath, candidate);
      final RepoPath oldPath = candidate.getOldPath();

      // Staged additions and removals always enter the collector; untracked and missing files
      // enter only in the untrackedMissing mode.
      if (indexStatus == IndexStatus.ADDED) {
        collector.add(ChangeFactory.create(relPath, oldPath, ChangeKind.added, Assertions.notNull(stats)));
      }
      else if (indexStatus == IndexStatus.REMOVED) {
        collector.add(ChangeFactory.create(relPath, oldPath, ChangeKind.removed, Assertions.notNull(stats)));
      }
      else if (renameSettings.getMode() != RenameMode.untrackedMissing) {
        // Untracked and missing files are paired only when the settings ask for it; left unpaired.
      }
      else if (indexType == IndexStatusType.UNTRACKED) {
        // Untracked files have no index entry, so their change is built from the head and work
        // tree ids instead of the entry status.
        collector.add(ChangeFactory.create(relPath, oldPath, ChangeKind.untracked, candidate.getHeadId(), candidate.getWorkTreeId()));
      }
      else if (indexType == IndexStatusType.MISSING) {
        collector.add(ChangeFactory.create(relPath, oldPath, ChangeKind.missing, Assertions.notNull(stats)));
      }
      else {
        // Reached in untrackedMissing mode by a candidate that is neither staged as added or
        // removed nor untracked or missing by its flags, a state that must not happen.
        throw new WrappedException();
      }
    }

    final Map results = new HashMap();
    // Runs once per pair the collector resolves; both sides get a clone with the same names and
    // similarity, marked true for the left side and false for the right.
    final RenameResult result = collector.resolve((leftChange, rightChange, similarity) -> {

      if(log.isDebugEnabled()) {
        log.debug("  Rename: " + leftChange.getDisplayName() + " -> " + rightChange.getDisplayName() + " (" + similarity + ")");
      }

      // Removing both items pairs each at most once and leaves only unpaired candidates in the
      // map; if either side is not found, neither item is updated.
      final ScanFilters leftItem = (ScanFilters) candidatesByPath.remove(leftChange.getPath());
      final ScanFilters rightItem = (ScanFilters) candidatesByPath.remove(rightChange.getPath());
      if(leftItem != null && rightItem != null) {
        final RenameInfo leftInfo = new RenameInfo(leftChange.getDisplayName(), rightChange.getDisplayName(), similarity, true);
        results.put(leftItem, cloner.cloneWithRename(leftItem, leftInfo));

        final RenameInfo rightInfo = new RenameInfo(leftChange.getDisplayName(), rightChange.getDisplayName(), similarity, false);
        results.put(rightItem, cloner.cloneWithRename(rightItem, rightInfo));
      }
    });

    // Each candidate left unpaired gets a clone without rename info, so results then holds a clone
    // for every mapped candidate.
    for (final Iterator it = candidatesByPath.keySet().iterator(); it.hasNext(); ) {
      final RepoPath relPath = (RepoPath) it.next();
      final ScanFilters candidate = (ScanFilters) candidatesByPath.get(relPath);
      results.put(candidate, cloner.cloneWithRename(candidate, null));
    }

    // Replaces in walk order; a candidate dropped from the map by a duplicate relative path has no
    // result and keeps its item.
    for (final Iterator it = candidates.iterator(); it.hasNext(); ) {
      final ScanFilters item = (ScanFilters) it.next();
      final ScanFilters updated = (ScanFilters) results.get(item);
      if(updated != null) {
        Assertions.assertTrue(scanner.replaceCandidate(item, updated));
      }
    }

    // Reference listeners get the renames resolved against the repository root.
    if(referenceListener != null) {
      ScanUtils.applyRenames(RepoPath.ROOT, result, referenceListener, collector);
    }
  }

  @Override
  public void handleStart(final RepoPath path, @Nullable final ScanContext context) {
  }

  /**
   * An item counts only when it has a work tree type; then a staged addition or removal, or an
   * untracked or missing file, qualifies. For example, an item staged as added with no work tree
   * type is not a candidate.
   */
  private boolean isRenameCandidate(final ScanFilters item) {
    final IndexStatusType workTreeType = item.getWorkTreeType();
    if (workTreeType == null) {
      return false;
    }

    final IndexStatus indexStatus = item.getIndexStatus();
    return indexStatus == IndexStatus.ADDED ||
           indexStatus == IndexStatus.REMOVED ||
           workTreeType == IndexStatusType.UNTRACKED ||
           workTreeType == IndexStatusType.MISSING;
  }

  @Override
  public void handleItem(final ScanItem item) {
    addCandidate((ScanFilters)item);
  }
}
