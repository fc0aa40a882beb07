/*
 * Identifies a repository tree state by its head commit and optional ref name, either of which may
 * be null. Two ids are equal, and hash alike, only when both parts match, with null matching null.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Identifies the state of a repository's tree: its head commit and, where asked for, the current
 * ref.
 */
public final class TreeId {
    @Nullable
    private final CommitId head;
    @Nullable
    private final String refName;

    public TreeId(@Nullable CommitId head, @Nullable String refName) {
        this.head = head;
        this.refName = refName;
    }

    @Nullable
    public CommitId getHead() {
        return head;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TreeId)) {
            return false;
        }
        final TreeId other = (TreeId) obj;
        return Objects.equals(head, other.head) && Objects.equals(refName, other.refName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(head, refName);
    }

    @Override
    public String toString() {
        // Gives the ref name, "@" and the head's string form, or only the head's string form (or
        // "null") when no ref is set.
        return refName != null ? refName + "@" + head : String.valueOf(head);
    }
}
