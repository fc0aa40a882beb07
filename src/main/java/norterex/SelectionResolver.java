package norterex;

import java.util.function.BiFunction;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells for an item of a file table its tracking state and the name of its branch, looked up
 * in the log model's refs.
 */
public final class SelectionResolver {

    private final Function<Object, TrackingState> trackingLookup;
    private final RecentStore logModel;
    private final BiFunction<Object, CommitId, String> branchNameLookup;

    public SelectionResolver(@NotNull Function<Object, TrackingState> trackingLookup, @NotNull RecentStore logModel,
                             @NotNull BiFunction<Object, CommitId, String> branchNameLookup) {
        this.trackingLookup = trackingLookup;
        this.logModel = logModel;
        this.branchNameLookup = branchNameLookup;
    }

    @Nullable
    public TrackingState getTracking(@NotNull Object item) {
        return trackingLookup.apply(item);
    }

    @Nullable
    public String getBranchName(@NotNull Object item, @NotNull CommitId commit) {
        return branchNameLookup.apply(item, commit);
    }

    @NotNull
    public RecentStore getLogModel() {
        return logModel;
    }
}
