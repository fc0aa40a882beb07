/*
 * Holds an unchangeable range of commits, from an optional base to a required head, and prints it
 * as text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commits under review: from the base, exclusive, to the head.
 */
public final class DiffRange {
    @Nullable
    private final CommitId base;
    private final CommitId head;

    public DiffRange(@Nullable CommitId base, @NotNull CommitId head) {
        this.base = base;
        this.head = head;
    }

    @Nullable
    public CommitId getBase() {
        return base;
    }

    @NotNull
    public CommitId getHead() {
        return head;
    }

    @Override
    public String toString() {
        // With base a and head b this gives "a..b"; with a null base, only the head is printed.
        return (base != null ? base + ".." : "") + head;
    }
}
