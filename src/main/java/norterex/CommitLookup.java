/*
 * Resolves a review context for a rooted repository; the result may be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommitLookup {
  @Nullable
  ReviewContext lookupCommit(@NotNull RootedRepository repository);
}
