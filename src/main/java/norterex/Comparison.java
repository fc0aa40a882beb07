/*
 * Immutable value object holding the tracking ref a branch is compared with and four relations
 * among its local, upstream and push refs. Any of the five may be null, and equals and hashCode
 * take all five into account.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * How a branch relates to its upstream and push target: each relation is null when one of its
 * two refs does not resolve.
 */
public final class Comparison {
    @Nullable
    private final GitRef baseRef;
    @Nullable
    private final Relation upstreamToLocal;
    @Nullable
    private final Relation pushToLocal;
    @Nullable
    private final Relation pushToUpstream;
    @Nullable
    private final Relation pushUpstreamToUpstream;

    public Comparison(@Nullable GitRef baseRef, @Nullable Relation upstreamToLocal, @Nullable Relation pushToLocal,
                      @Nullable Relation pushToUpstream, @Nullable Relation pushUpstreamToUpstream) {
        this.baseRef = baseRef;
        this.upstreamToLocal = upstreamToLocal;
        this.pushToLocal = pushToLocal;
        this.pushToUpstream = pushToUpstream;
        this.pushUpstreamToUpstream = pushUpstreamToUpstream;
    }

    /** The tracking ref the branch is compared with. */
    @Nullable
    public GitRef getBaseRef() {
        return baseRef;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Comparison)) {
            return false;
        }
        final Comparison that = (Comparison)o;
        // The ref is compared with Objects.equals, which tolerates null. The relations are
        // compared with ==, so two comparisons are equal only when each pair holds the same
        // instance or both are null.
        return Objects.equals(baseRef, that.baseRef) && upstreamToLocal == that.upstreamToLocal && pushToLocal == that.pushToLocal
               && pushToUpstream == that.pushToUpstream && pushUpstreamToUpstream == that.pushUpstreamToUpstream;
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts null fields and combines all five values in declaration order.
        return Objects.hash(baseRef, upstreamToLocal, pushToLocal, pushToUpstream, pushUpstreamToUpstream);
    }
}
