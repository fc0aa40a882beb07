/*
 * Immutable result row of a status run: a path, the path it came from, an optional index status
 * and a required working-tree status.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StatusEntry {
  private final RepoPath origPath;
  private final RepoPath path;
  @Nullable
  private final EntryStatus indexStatus;
  @NotNull
  private final WorkingTreeStatusType workingTreeStatus;

  public StatusEntry(@NotNull RepoPath origPath, @NotNull RepoPath path, @Nullable EntryStatus indexStatus, @NotNull WorkingTreeStatusType workingTreeStatus) {
    this.origPath = origPath;
    this.path = path;
    this.indexStatus = indexStatus;
    this.workingTreeStatus = workingTreeStatus;
  }

  @Override
  public String toString() {
    // origPath is shown in parentheses only when it differs from path, as in "b.txt(a.txt)
    // indexStatus = [...]". Objects.equals keeps this comparison null-safe.
    return this.path +
        (!Objects.equals(this.origPath, this.path) ? "(" + this.origPath + ")" : "") +
        " indexStatus = [" + this.indexStatus +
        "] workingTreeStatusType=[" + this.workingTreeStatus + "]";
  }

  @NotNull
  public RepoPath getOrigPath() {
    return this.origPath;
  }

  @NotNull
  public RepoPath getPath() {
    return this.path;
  }

  @Nullable
  public EntryStatus getIndexStatus() {
    return this.indexStatus;
  }

  @NotNull
  public WorkingTreeStatusType getWorkingTreeStatus() {
    return this.workingTreeStatus;
  }
}
