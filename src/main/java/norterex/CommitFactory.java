/*
 * Declares how log commits are built, either from an id with flags, a type and optional metadata
 * or from a name and kind, and how they are copied or have their state copied into another commit
 * using a supplied map.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommitFactory {
  LogCommit createCommit(@NotNull CommitId id, boolean firstFlag, CommitType type, @Nullable CommitMeta meta, boolean secondFlag, boolean thirdFlag);

  LogCommit createCommitByName(@NotNull String name, @NotNull NameKind kind);

  LogCommit copyCommit(LogCommit commit);

  void copyCommitState(LogCommit source, LogCommit target, Map map);
}
