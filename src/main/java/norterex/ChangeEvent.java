package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable record of one change to a repository path; added tells whether the path was added or
 * removed.
 */
public final class ChangeEvent {
    private final RepoPath node;
    private final ChangeKind kind;
    private final boolean added;

    public ChangeEvent(@NotNull RepoPath node, @NotNull ChangeKind kind, boolean added) {
        this.node = node;
        this.kind = kind;
        this.added = added;
    }

    /**
     * A change of the path that added or removed nothing: of the single kind the flags name, or,
     * for no or several kinds, a change of something below the path.
     */
    @NotNull
    public static ChangeEvent create(@NotNull RepoPath node, @NotNull ChangeFlags flags) {
        final ChangeKind kind = flags.getKinds().size() == 1 ? flags.getKinds().iterator().next() : ChangeKind.CHANGED;
        return new ChangeEvent(node, kind, false);
    }

    @NotNull
    public RepoPath getNode() {
        return this.node;
    }

    @NotNull
    public ChangeKind getKind() {
        return this.kind;
    }

    public boolean isAdded() {
        return this.added;
    }
}
