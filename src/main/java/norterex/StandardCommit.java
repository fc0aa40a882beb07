package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Log row with its commit metadata.
 */
public final class StandardCommit extends LogCommit {
    @Nullable
    private CommitMeta meta;

    @NotNull
    public static StandardCommit create(@NotNull CommitId id, boolean loaded, CommitType type, @Nullable CommitMeta meta, boolean target, boolean current) {
        StandardCommit commit = new StandardCommit(id, loaded, type, target, current);
        commit.meta = meta;
        return commit;
    }

    @NotNull
    public static StandardCommit createByName(@NotNull String name, @NotNull NameKind kind) {
        return new StandardCommit(name, kind);
    }

    @NotNull
    public static StandardCommit copy(@NotNull StandardCommit commit) {
        return new StandardCommit(commit);
    }

    /**
     * Copies links and metadata; links to rows found in the map point at their copies.
     */
    public static void copyState(@NotNull StandardCommit source, @NotNull StandardCommit target, @NotNull Map map) {
        copyLinks(source, target, map);
        target.meta = source.meta;
    }

    private StandardCommit(@NotNull CommitId id, boolean loaded, CommitType type, boolean target, boolean current) {
        super(id, loaded, type, target, current);
    }

    private StandardCommit(@NotNull String name, @NotNull NameKind kind) {
        super(name, kind);
    }

    private StandardCommit(@NotNull StandardCommit source) {
        super(source);
    }

    @Nullable
    public CommitMeta getMeta() {
        return meta;
    }
}
