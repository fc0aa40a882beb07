package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes {@link NodeBuilder} rows; copying a row made by another factory fails on the cast.
 */
final class CommitBuilderFactory implements CommitFactory {

    @Override
    public NodeBuilder createCommit(@NotNull CommitId id, boolean loaded, CommitType type, @Nullable CommitMeta meta, boolean target, boolean current) {
        return new NodeBuilder(id, loaded, type, target, current);
    }

    @Override
    public NodeBuilder createCommitByName(@NotNull String name, @NotNull NameKind kind) {
        return new NodeBuilder(name, kind);
    }

    @Override
    public LogCommit copyCommit(LogCommit commit) {
        return NodeBuilder.copy((NodeBuilder) commit, false);
    }

    @Override
    public void copyCommitState(LogCommit source, LogCommit target, Map map) {
        CommitBuilder.copyState((NodeBuilder) source, (NodeBuilder) target, map);
    }
}
