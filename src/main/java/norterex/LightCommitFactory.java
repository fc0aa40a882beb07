/*
 * Builds and copies LightCommit instances by forwarding every operation to LightCommit's static
 * methods. The LogCommit-typed interface methods downcast their arguments to LightCommit before
 * calling the typed Impl methods, so any other commit type throws ClassCastException there.
 * Callers already holding LightCommit references can call the Impl methods directly and skip the
 * cast.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LightCommitFactory implements CommitFactory {
   @Override
   public LightCommit createCommit(@NotNull CommitId id, boolean firstFlag, CommitType type, @Nullable CommitMeta meta, boolean secondFlag, boolean thirdFlag) {
      return LightCommit.create(id, firstFlag, type, meta, secondFlag, thirdFlag);
   }

   @Override
   public LightCommit createCommitByName(@NotNull String name, @NotNull NameKind kind) {
      return LightCommit.createByName(name, kind);
   }

   public LightCommit copyCommitImpl(LightCommit commit) {
      return LightCommit.copy(commit);
   }

   public void copyCommitStateImpl(LightCommit source, LightCommit target, Map map) {
      LightCommit.copyState(source, target, map);
   }

   @Override
   public void copyCommitState(LogCommit source, LogCommit target, Map map) {
      copyCommitStateImpl((LightCommit) source, (LightCommit) target, map);
   }

   @Override
   public LogCommit copyCommit(LogCommit commit) {
      return copyCommitImpl((LightCommit) commit);
   }
}
