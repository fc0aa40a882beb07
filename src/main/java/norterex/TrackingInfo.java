package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a branch follows: the ref it tracks, the path whose history it shows, and how far the two
 * differ.
 */
public interface TrackingInfo {

    /**
     * True when nothing is tracked.
     */
    boolean isEmpty();

    default boolean isTracking() {
        return !isEmpty();
    }

    @Nullable
    RepoPath getPath();

    @NotNull
    GitRef getRef();

    @Nullable
    TrackingStatus getTrackingStatus();
}
