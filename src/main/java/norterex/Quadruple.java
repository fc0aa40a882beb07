/*
 * Holds four public final values, any of which may be null, and compares them as values. equals
 * and hashCode use all four, and toString prints them as (a, b, c, d).
 */
package norterex;

import java.util.Objects;

/**
 * Four values held together.
 */
public final class Quadruple<A, B, C, D> {
    public final A a;
    public final B b;
    public final C c;
    public final D d;

    public Quadruple(A a, B b, C c, D d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    @Override
    public boolean equals(Object obj) {
        // Only another Quadruple can be equal, whatever its type arguments, because those are
        // erased at run time.
        if (!(obj instanceof Quadruple)) {
            return false;
        }
        final Quadruple<?, ?, ?, ?> other = (Quadruple<?, ?, ?, ?>) obj;
        return Objects.equals(a, other.a) && Objects.equals(b, other.b) && Objects.equals(c, other.c) && Objects.equals(d, other.d);
    }

    @Override
    public int hashCode() {
        return Objects.hash(a, b, c, d);
    }

    @Override
    public String toString() {
        return "(" + a + ", " + b + ", " + c + ", " + d + ")";
    }
}
