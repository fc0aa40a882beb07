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
