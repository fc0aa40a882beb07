/*
 * Keeps branch snapshots per repository; load may return null, and save accepts null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SnapshotStore {
  @Nullable 
  BranchSnapshot load (@NotNull RootedRepository repository);

  void save (@NotNull RootedRepository repository, @Nullable BranchSnapshot snapshot);
}
