/*
 * Wraps a ref so that hidden refs compare, hash and print by it: equals and hashCode delegate to
 * the wrapped ref, so two wrappers of equal refs are equal keys.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A ref whose commits the log graph does not show.
 */
public final class HiddenRef {
    @NotNull
    private final GitRef ref;

    public HiddenRef(@NotNull GitRef ref) {
        this.ref = ref;
    }

    @NotNull
    public GitRef getRef() {
        return ref;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HiddenRef && ref.equals(((HiddenRef) o).ref);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(ref);
    }

    @Override
    public String toString() {
        // Prints only the ref's name.
        return ref.getName();
    }
}
