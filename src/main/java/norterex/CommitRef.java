package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keyed item pointing at a commit id, with an optional ref name.
 */
public interface CommitRef extends KeyedItem
  {
    @Nullable
    String getRefName();

    @NotNull
    CommitId getCommitId();
  }
