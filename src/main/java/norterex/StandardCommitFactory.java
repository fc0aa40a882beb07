package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Factory for StandardCommit; the casts throw ClassCastException if given any other commit type.
 */
class StandardCommitFactory implements CommitFactory {
   @Override
   public StandardCommit createCommit(@NotNull CommitId id, boolean firstFlag, CommitType type, @Nullable CommitMeta meta, boolean secondFlag, boolean thirdFlag) {
      return StandardCommit.create(id, firstFlag, type, meta, secondFlag, thirdFlag);
   }

   @Override
   public StandardCommit createCommitByName(@NotNull String name, @NotNull NameKind kind) {
      return StandardCommit.createByName(name, kind);
   }

   public StandardCommit copyCommitImpl(StandardCommit commit) {
      return StandardCommit.copy(commit);
   }

   public void copyCommitStateImpl(StandardCommit source, StandardCommit target, Map map) {
      StandardCommit.copyState(source, target, map);
   }

   @Override
   public void copyCommitState(LogCommit source, LogCommit target, Map map) {
      copyCommitStateImpl((StandardCommit) source, (StandardCommit) target, map);
   }

   @Override
   public LogCommit copyCommit(LogCommit commit) {
      return copyCommitImpl((StandardCommit) commit);
   }
}
