/*
 * Loads the linked-worktree admin entries under <admin>/worktrees into Worktree records and
 * answers lookups by workdir, admin-directory name and HEAD ref. In each entry, the gitdir file
 * names the worktree's .git path, whose parent becomes the workdir, and the HEAD file gives the
 * checked-out ref. Malformed entries are logged and skipped, but only the first problem is kept as
 * the registry error, and valid entries are still returned.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import com.miratra.common.io.IoUtils;
import com.miratra.common.io.PathUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WorktreeRegistry {
  private static final JdkLogger log = LoggerFactory.getLogger("norterex.core.worktree");

  @Nullable
  public static WorktreeRegistry load(LocalGitRepository installation) {
    try {
      return readWorktrees(installation.getGitRepo().getCommonDirectoryPath());
    } catch (OperationFailedException e) {
      log.error(e.getMessage());
      return null;
    }
  }

  @Nullable
  public static WorktreeRegistry load(@NotNull Path work_tree) throws OperationFailedException {
    Path worktrees_dir =
        LocalGitRepository.findAdminDir(work_tree);

    if (worktrees_dir == null)
      return null;

    return readWorktrees(worktrees_dir);
  }

  private final Path commonDir;
  /**
   * One Worktree per accepted admin entry; readWorktrees guarantees their workdirs are distinct.
   */
  private final List worktrees;

  @Nullable
  private final String error;

  private WorktreeRegistry(Path commonDir, List worktrees, @Nullable String error) {
    this.commonDir = commonDir;
    this.worktrees = worktrees;
    this.error = error;
  }

  public Path getCommonDir() {
    return commonDir;
  }

  public Set getWorkdirs() {
    Set workdirs = new HashSet();
    Iterator myIterator0 = worktrees.iterator();
    while (myIterator0.hasNext()) {
      Worktree wt = (Worktree) myIterator0.next();
      workdirs.add(wt.workdir);
    }
    return workdirs;
  }

  @Nullable
  public String getError() {
    return error;
  }

  @Nullable
  public Worktree findWorktree(String no) {
    Iterator myIterator0 = worktrees.iterator();
    while (myIterator0.hasNext()) {
      Worktree wt = (Worktree) myIterator0.next();
      if (PathUtils.getName(wt.gitdir).equals(no))
        return wt;
    }
    return null;
  }

  public Set getRefs() {
    Set refs = new HashSet();
    Iterator myIterator0 = worktrees.iterator();
    while (myIterator0.hasNext()) {
      Worktree wt = (Worktree) myIterator0.next();
      // Worktrees on the same ref collapse into one set entry.
      refs.add(wt.head);
    }
    return refs;
  }

  @Nullable
  private static WorktreeRegistry readWorktrees(
      @NotNull Path admin_dir)
      throws OperationFailedException
  {
    // A root path has no file name, so it yields null rather than an error.
    if (admin_dir.getFileName() == null) {
      return null;
    }

    // commonDir is the parent of the admin directory.
    Path commonDir = Assertions.notNull(admin_dir.getParent());

    Path worktrees_dir = admin_dir.resolve("worktrees");
    // With no worktrees directory there is nothing to list, and the result is null.
    if (Files.isDirectory(worktrees_dir) == false)
      return null;

    List dirs =
        IoUtils.listChildren(worktrees_dir);

    Set workdirs = new HashSet();
    List worktrees = new ArrayList();
    String error = null;

    Iterator myIterator0 = dirs.iterator();
    while (myIterator0.hasNext()) {
      Path dir = (Path) myIterator0.next();
      if (Files.isDirectory(dir) == false)
        continue;

      final Path workdir_file = dir.resolve("gitdir");
      String workdir_line = readFirstLine(workdir_file);

      if (workdir_line == null) {
        error = recordError(error, "File not found: '" + workdir_file + "'");
        continue;
      }

      Path workdir_dot_git = PathUtils.parsePath(workdir_line);
      // The path must be absolute and must not be a directory; for example, /work/feature/.git as
      // a file is accepted.
      if (workdir_dot_git == null
          || workdir_dot_git.isAbsolute() == false
          || Files.isDirectory(workdir_dot_git)) {
        error = recordError(error, "Unexpected workdir '" + workdir_line + "' at '" + dir + "'");
        continue;
      }

      // For /work/feature/.git, the workdir is /work/feature.
      Path workdir = workdir_dot_git.getParent();
      // When two entries name the same workdir, the first one wins and the second is reported.
      if (workdirs.add(workdir) == false) {
        error =
            recordError(error, "Duplicate workdir '" + workdir_line + "' at '" + dir + "'");
        continue;
      }

      String head_ref_line = readFirstLine(dir.resolve("HEAD"));

      if (head_ref_line == null) {
        error = recordError(error, "No head ref found for '" + dir + "'");
        continue;
      }

      final String SYMREF = "ref: ";

      // "ref: refs/heads/main" yields refs/heads/main; any other line, such as a commit id, goes
      // to GitRef.of unchanged.
      GitRef head_ref =
          head_ref_line.startsWith(SYMREF) ? GitRef.of((head_ref_line.substring(SYMREF.length()))) :
          GitRef.of(head_ref_line);

      worktrees.add(new Worktree(workdir, dir, head_ref));
    }

    // When no entry is valid, the result is null even if errors were recorded, so the error text
    // is lost to callers.
    return worktrees.size() > 0
        ? new WorktreeRegistry(commonDir, worktrees, error)
        : null;
  }

  // Logs the message and keeps the first error seen.
  private static String recordError(@Nullable String current_error, String message) {
    log.error(message);
    return current_error != null ? current_error : message;
  }

  @Nullable
  private static String readFirstLine(Path p) throws OperationFailedException {
    String line = RebaseState.readTrimmed(p);
    if (line == null)
      return null;

    List lines = StringHelpers.splitLines(line, false);
    return (0 < lines.size())
        ? (String) lines.get(0)
        : null;
  }
}
