/*
 * Record of one path's combined status, stored in final fields: original and current path, staged
 * and duplicate flags, the index-side EntryStatus, working tree flags, submodule state and two
 * timestamps. The constructor copies each argument straight into a field;
 * unusedMatchSubmodulePermissions is accepted but not stored. toString shows the original path in
 * parentheses only when it differs from the path and appends a marker for duplicates.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StatusRecord {
   private final RepoPath originalPath;
   private final RepoPath path;
   private final boolean staged;
   private final boolean duplicate;
   /**
    * May be null, which toString prints as null inside the brackets.
    */
   private final EntryStatus indexStatus;
   private final StatusFlags workingTreeStatus;
   private final LfsLockState submoduleStatus;
   private final long indexTimestamp;
   private final long workingTreeTimestamp;

   public StatusRecord(
      @NotNull RepoPath originalPath,
      @NotNull RepoPath path,
      boolean staged,
      boolean duplicate,
      @Nullable EntryStatus indexStatus,
      @NotNull StatusFlags workingTreeStatus,
      @NotNull LfsLockState submoduleStatus,
      boolean unusedMatchSubmodulePermissions,
      long indexTimestamp,
      long workingTreeTimestamp
   ) {
      this.originalPath = originalPath;
      this.path = path;
      this.staged = staged;
      this.duplicate = duplicate;
      this.indexStatus = indexStatus;
      this.workingTreeStatus = workingTreeStatus;
      this.submoduleStatus = submoduleStatus;
      this.indexTimestamp = indexTimestamp;
      this.workingTreeTimestamp = workingTreeTimestamp;
   }

   @Override
   public String toString() {
      // For example, path b with original a prints as b(a) indexStatus = [...]. The Duplicate!
      // marker follows the closing bracket with no space.
      return this.path + (!Objects.equals(this.originalPath, this.path) ? "(" + this.originalPath + ")" : "") + " indexStatus = [" + this.indexStatus + "] workingTreeStatus=[" + this.workingTreeStatus + "]" + (this.duplicate ? "Duplicate!" : "");
   }

   @NotNull
   public RepoPath getOriginalPath() {
      return this.originalPath;
   }

   @NotNull
   public RepoPath getPath() {
      return this.path;
   }

   public boolean isStaged() {
      return this.staged;
   }

   public boolean isDuplicate() {
      return this.duplicate;
   }

   @Nullable
   public EntryStatus getIndexStatus() {
      return this.indexStatus;
   }

   @NotNull
   public StatusFlags getWorkingTreeStatus() {
      return this.workingTreeStatus;
   }

   @NotNull
   public LfsLockState getSubmoduleStatus() {
      return this.submoduleStatus;
   }

   public long getIndexTimestamp() {
      return this.indexTimestamp;
   }

   public long getWorkingTreeTimestamp() {
      return this.workingTreeTimestamp;
   }
}
