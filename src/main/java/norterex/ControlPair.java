/*
 * A pair of two values whose equality and hash code depend on both members, so it can serve as a
 * map key or set element; either member may be null.
 */
package norterex;

import java.util.Objects;

/**
 * An immutable pair of two values; either may be null.
 */
public class ControlPair<A, B> {
    public final A first;
    public final B second;

    public ControlPair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        // Comparing exact classes means a subclass instance never equals a plain pair holding the
        // same members.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        ControlPair other = (ControlPair) o;
        return Objects.equals(first, other.first) && Objects.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        // Null members hash as 0; e.g. member hashes 1 and 2 give 1*31+2 = 33.
        return Objects.hashCode(first) * 31 + Objects.hashCode(second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
