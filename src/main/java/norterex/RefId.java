/*
 * Wraps a commit id as a value whose equality, hash and text come from that id alone.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The commit a review comment refers to.
 */
public final class RefId {
    private final CommitId id;

    public RefId(@NotNull CommitId id) {
        this.id = id;
    }

    @NotNull
    public CommitId getId() {
        return id;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Only another RefId with an equal id matches; a bare CommitId never does.
        return obj instanceof RefId && id.equals(((RefId) obj).id);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
