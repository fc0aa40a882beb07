/*
 * Holds one path's index-side status: the status kind, the object ids in the index and in the
 * tree, a file mode, a conflict flag, two booleans and two sizes. The constructor requires at
 * least one id and wraps the mode in FileModeInfo. getId picks which id to report and falls back
 * to the other when the preferred one is null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EntryStatus {
   private final IndexStatus type;
   private final CommitId indexId;
   private final CommitId treeId;
   private final FileModeInfo nodeKind;
   private final StatusFlag conflictType;
   private final boolean tracked;
   private final boolean modified;
   private final long indexSize;
   private final long treeSize;

   public EntryStatus(
      @NotNull IndexStatus type,
      @Nullable CommitId indexId,
      @Nullable CommitId treeId,
      @Nullable GitFileMode nodeKind,
      @Nullable StatusFlag conflictType,
      boolean tracked,
      boolean modified,
      long indexSize,
      long treeSize
   ) {
      // At least one id must be present, so getId always has a non-null fallback.
      Assertions.check(indexId != null || treeId != null, "indexId != null || treeId != null");
      Assertions.check(ShaUtils.differs(indexId, treeId), "!canonical");
      this.type = type;
      this.indexId = indexId;
      this.treeId = treeId;
      // A null mode stays null rather than being wrapped, so getNodeKind can return null.
      this.nodeKind = nodeKind != null ? FileModeInfo.of(nodeKind) : null;
      this.conflictType = conflictType;
      this.tracked = tracked;
      this.modified = modified;
      this.indexSize = indexSize;
      this.treeSize = treeSize;
   }

   @Override
   public String toString() {
      return "type=" + this.type + " indexId=" + this.indexId + " treeId=" + this.treeId + " nodeKind=" + this.nodeKind;
   }

   @NotNull
   public IndexStatus getType() {
      return this.type;
   }

   /** Same as getType. */
   @NotNull
   public IndexStatus getStatus() {
      return this.type;
   }

   @Nullable
   public FileModeInfo getNodeKind() {
      return this.nodeKind;
   }

   @Nullable
   public StatusFlag getConflictType() {
      return this.conflictType;
   }

   @NotNull
   public CommitId getId(boolean workTree) {
      CommitId id;
      // true prefers the index id and false prefers the tree id; for example, indexId null and
      // treeId X yields X either way.
      if (workTree) {
         id = this.indexId != null ? this.indexId : this.treeId;
         return id;
      } else {
         id = this.treeId != null ? this.treeId : this.indexId;
         return id;
      }
   }

   public boolean isTracked() {
      return this.tracked;
   }

   public long getIndexSize() {
      return this.indexSize;
   }

   public boolean isModified() {
      return this.modified;
   }

   public long getTreeSize() {
      return this.treeSize;
   }
}
