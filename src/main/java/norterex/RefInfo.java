package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tracking entry of a ref: the ref itself and the ref it tracks (its upstream).
 */
public interface RefInfo {

    @Nullable
    RefName3 getPrimaryRef();

    /** The tracked ref, null if the ref tracks nothing. */
    @Nullable
    RefName3 getSymbolicRef();

    boolean isDetached();

    @Nullable
    default RefName3 getTrackedRef() {
        return getSymbolicRef();
    }

    @Nullable
    default RefName3 getUpstream() {
        return getSymbolicRef();
    }

    /** The remote entry the ref is pushed to; null for an entry that names none. */
    @Nullable
    default RefBase getTarget() {
        return null;
    }
}
