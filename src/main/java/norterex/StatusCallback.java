/*
 * Receives refresh results: it reads a repository's current model, replaces it given the old one,
 * and learns when refreshing ends.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface StatusCallback {
   @Nullable
   WorkingTreeModel getStatus(@NotNull WorkingTreeLocation repo);

   void setStatus(@NotNull WorkingTreeLocation repo, @Nullable WorkingTreeModel oldStatus, @NotNull WorkingTreeModel newStatus);

   void complete();
}
