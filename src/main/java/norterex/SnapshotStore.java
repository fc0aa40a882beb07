package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SnapshotStore {
  /**
   * May return null, for example when nothing is stored.
   */
  @Nullable 
  BranchSnapshot load (@NotNull Repository7 repository);

  /**
   * A null snapshot is accepted.
   */
  void save (@NotNull Repository7 repository, @Nullable BranchSnapshot snapshot);
}
