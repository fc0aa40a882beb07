package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit builder made by {@link StandardCommitFactory} for log graphs of the whole repository.
 */
public final class NodeBuilder extends CommitBuilder {

    NodeBuilder(@NotNull CommitId id, boolean loaded, @Nullable CommitType type, boolean target, boolean current) {
        super(id, loaded, type, target, current);
    }

    NodeBuilder(@NotNull String name, @NotNull NameKind kind) {
        super(name, kind);
    }

    private NodeBuilder(@NotNull NodeBuilder source, boolean withLinks) {
        super(source, withLinks);
    }

    /**
     * A builder for the commit; its commit data comes later through init, so the meta data is
     * not kept.
     */
    @NotNull
    public static NodeBuilder create(@NotNull CommitId id, boolean loaded, @Nullable CommitType type, @Nullable CommitMeta meta,
                                     boolean target, boolean current) {
        return new NodeBuilder(id, loaded, type, target, current);
    }

    @NotNull
    public static NodeBuilder createByName(@NotNull String name, @NotNull NameKind kind) {
        return new NodeBuilder(name, kind);
    }

    /**
     * A copy of the node's data without its links.
     */
    @NotNull
    public static NodeBuilder copy(@NotNull NodeBuilder node) {
        return new NodeBuilder(node, false);
    }

    @NotNull
    public static NodeBuilder copy(@NotNull NodeBuilder node, boolean withLinks) {
        return new NodeBuilder(node, withLinks);
    }

    @Override
    @NotNull
    protected CommitBuilder copy(boolean withLinks) {
        return new NodeBuilder(this, withLinks);
    }
}
