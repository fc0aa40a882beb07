/*
 * Builds and copies NodeBuilder commits by forwarding every call to NodeBuilder's static methods.
 * The LogCommit-typed interface methods downcast their arguments and then call the typed Impl
 * methods. Callers that already hold NodeBuilder references can call those Impl methods directly
 * and skip the cast.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Factory for NodeBuilder; the casts throw ClassCastException if given any other commit type.
 */
class StandardCommitFactory implements CommitFactory {
   @Override
   public NodeBuilder createCommit(@NotNull CommitId id, boolean firstFlag, CommitType type, @Nullable CommitMeta meta, boolean secondFlag, boolean thirdFlag) {
      // Passes the id, the three flags, the type and the metadata to NodeBuilder.create unchanged
      // and in the same order.
      return NodeBuilder.create(id, firstFlag, type, meta, secondFlag, thirdFlag);
   }

   @Override
   public NodeBuilder createCommitByName(@NotNull String name, @NotNull NameKind kind) {
      return NodeBuilder.createByName(name, kind);
   }

   public NodeBuilder copyCommitImpl(NodeBuilder commit) {
      return NodeBuilder.copy(commit);
   }

   public void copyCommitStateImpl(NodeBuilder source, NodeBuilder target, Map map) {
      // The source, the target and the map are passed through as given; NodeBuilder.copyState
      // decides how the map is used.
      NodeBuilder.copyState(source, target, map);
   }

   @Override
   public void copyCommitState(LogCommit source, LogCommit target, Map map) {
      copyCommitStateImpl((NodeBuilder) source, (NodeBuilder) target, map);
   }

   @Override
   public LogCommit copyCommit(LogCommit commit) {
      return copyCommitImpl((NodeBuilder) commit);
   }
}
