package norterex;

import java.nio.file.Path;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Utility class to detect super-set of relevant root changes in VCS directories.
 */
public final class RootChangeHandler extends ChangeDetector {
  public RootChangeHandler() {}

  // ------------------------------------------------------------ Public API

  /**
   * Creates a snapshot for the given change operations.
   *
   * @param ops operations to take into account
   * @return created snapshot
   */
  @NotNull
  public static ChangeSnapshot snapshotOf(Collection ops) {
    final RootChangeHandler handler = new RootChangeHandler();
    handler.addChanges(ops);
    return handler.snapshot();
  }

  public static void scheduleRefresh(@NotNull final Path vcsPath) {
    // Reports the repository's .hg directory as deleted, which makes onChange mark both commits
    // and index for rescanning.
    FilterOperation.notifyChange(RepoPath.resolveStrict(vcsPath, HgRepository.hgDir), ChangeKind.DELETED);
  }

  // ------------------------------------------------------------ Implementation of abstract methods

  @Override
  protected void onChange(@NotNull final RepoPath path, @NotNull final ChangeKind changeKind) {
    // Changes to the .hg and store directories themselves (other than deletion of .hg), and to the
    // lock files, are ignored so they do not trigger rescans.
    if ((path.equals(HgRepository.hgDir) && changeKind != ChangeKind.DELETED)
        || path.equals(HgRepository.storeDir)
        || path.equals(HgRepository.wlockPath)
        || path.equals(HgRepository.lockPath)) {
      return;
    }

    // Deleting the .hg directory or anything above it invalidates both commits and index.
    if (path.isPrefixOf(HgRepository.hgDir) && changeKind == ChangeKind.DELETED) {
      markCommitsScanned();
      markIndexScanned();
    }

    final RepoPath topLevel = path.getTopLevel();
    if (topLevel != null && topLevel.equals(HgRepository.hgDir)) {
      if (path.equals(HgRepository.hgDir) && changeKind != ChangeKind.CREATED) {
        markIndexScanned();
        markCommitsScanned();
      } else {
        final RepoPath relPath = Assertions.assertNotNull(path.relativize(HgRepository.hgDir));
        final String fileName = relPath.getName();
        // Files whose names start with dirstate or branch only affect the index; any other change
        // inside .hg forces a commit rescan.
        if (fileName.startsWith("dirstate") || fileName.startsWith("branch")) {
          markIndexScanned();
        } else {
          markCommitsScanned();
        }
      }

      return;
    }

    // Only changes outside .hg are recorded as individual path changes.
    addChangeEntry(new PathChange(path, changeKind));
  }
}
