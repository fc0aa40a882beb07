package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What changed, or is to be scanned, at a path. The scan kinds have a depth: NONE (nothing),
 * SELF (the path itself), FILES (its files), CHILDREN (its direct children) and RECURSIVE (the
 * whole subtree); the other kinds name the change that happened.
 */
public enum ChangeKind {
    NONE(0),
    SELF(1),
    SINGLE(1),
    FILE(1),
    FILES(2),
    CHILDREN(3),
    RECURSIVE(4),
    ALL(4),
    FULL(4),

    DEFAULT,
    PARENT,
    CHANGED,
    MODIFIED,
    ADDED,
    ADD,
    CREATED,
    DELETED,
    UPDATED,
    UPDATE,
    CONTENT,
    STRUCTURE,
    CONFIG,
    INDEX,
    STAGED,
    WORKING,
    WORKING_TREE,
    /** Submodules came or went: the whole tree is scanned again, as RECURSIVE. */
    SUBMODULE(4),
    SUBMODULES,
    INIT,
    CLONED,
    FETCHED,
    REFS,
    BRANCH,
    COMMIT,
    COMMITS,
    COMMITTED,
    BISECT,
    REFRESH,

    merge,
    changing,
    removed,
    missing,
    untracked;

    /** The same as {@link #RECURSIVE}. */
    public static final ChangeKind recursive = RECURSIVE;
    /** The same as {@link #ADDED}. */
    public static final ChangeKind added = ADDED;

    private final int depth;

    ChangeKind() {
        this(-1);
    }

    ChangeKind(int depth) {
        this.depth = depth;
    }

    /**
     * Whether the scan kind reaches at least as deep as the other, e.g. RECURSIVE covers
     * CHILDREN. Kinds without a depth reach no depth.
     */
    public static boolean isAtLeast(@NotNull ChangeKind kind, @NotNull ChangeKind minimum) {
        return kind.depth >= 0 && kind.depth >= minimum.depth;
    }
}
