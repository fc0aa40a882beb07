package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tracking entry of a ref: the ref itself and the ref it tracks (its upstream).
 */
public interface RefInfo {

    @Nullable
    GitRef getPrimaryRef();

    /** The tracked ref, null if the ref tracks nothing. */
    @Nullable
    GitRef getSymbolicRef();

    boolean isDetached();

    @Nullable
    default GitRef getTrackedRef() {
        return getSymbolicRef();
    }

    @Nullable
    default GitRef getUpstream() {
        return getSymbolicRef();
    }

    /** The remote entry the ref is pushed to; null for an entry that names none. */
    @Nullable
    default RefBase getTarget() {
        return null;
    }
}
