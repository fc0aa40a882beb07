/*
 * Hides the three LogCommit constructors behind static factories, so every instance comes from
 * create, createByName or copy. create drops its meta argument, which is how no commit metadata is
 * kept.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Log row that keeps no commit metadata, for graphs built only to find their structure.
 */
public final class LightCommit extends LogCommit {
    @NotNull
    public static LightCommit create(@NotNull CommitId id, boolean loaded, CommitType type, @Nullable CommitMeta meta, boolean target, boolean current) {
        return new LightCommit(id, loaded, type, target, current);
    }

    @NotNull
    public static LightCommit createByName(@NotNull String name, @NotNull NameKind kind) {
        return new LightCommit(name, kind);
    }

    @NotNull
    public static LightCommit copy(@NotNull LightCommit commit) {
        return new LightCommit(commit);
    }

    /**
     * Passes the same three arguments to the inherited copyLinks; no other state is carried over
     * here.
     */
    public static void copyState(@NotNull LightCommit source, @NotNull LightCommit target, @NotNull Map map) {
        copyLinks(source, target, map);
    }

    private LightCommit(@NotNull CommitId id, boolean loaded, CommitType type, boolean target, boolean current) {
        super(id, loaded, type, target, current);
    }

    private LightCommit(@NotNull String name, @NotNull NameKind kind) {
        super(name, kind);
    }

    /**
     * Copy constructor behind copy; what is copied is decided by LogCommit.
     */
    private LightCommit(@NotNull LightCommit source) {
        super(source);
    }
}
