/*
 * Holds one repository path's index status and submodule flag; the constructor sets all three
 * final fields and the getters only read them back.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class IndexStatusEntry {
   private final RepoPath path;
   private final EntryStatus status;
   private final boolean submodule;

   /**
    * The path and status are annotated not null, so callers must supply both.
    */
   public IndexStatusEntry(@NotNull RepoPath path, @NotNull EntryStatus status, boolean submodule) {
      this.path = path;
      this.status = status;
      this.submodule = submodule;
   }

   @Override
   public String toString() {
      return this.path + "(" + this.path + ") indexStatus = [" + this.status + "]";
   }

   @NotNull
   public RepoPath getPath() {
      return this.path;
   }

   @NotNull
   public EntryStatus getStatus() {
      return this.status;
   }

   public boolean isSubmodule() {
      return this.submodule;
   }
}
