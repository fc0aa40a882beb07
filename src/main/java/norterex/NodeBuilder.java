package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit builder made by {@link CommitBuilderFactory} for log graphs of the whole repository.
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
