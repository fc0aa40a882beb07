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
    private final LogModel logModel;
    private final BiFunction<Object, Object, String> branchNameLookup;

    public SelectionResolver(@NotNull Function<Object, TrackingState> trackingLookup, @NotNull LogModel logModel,
                             @NotNull BiFunction<Object, Object, String> branchNameLookup) {
        this.trackingLookup = trackingLookup;
        this.logModel = logModel;
        this.branchNameLookup = branchNameLookup;
    }

    @Nullable
    public TrackingState getTracking(@NotNull Object item) {
        return trackingLookup.apply(item);
    }

    @Nullable
    public String getBranchName(@NotNull Object item, @NotNull Object refs) {
        return branchNameLookup.apply(item, refs);
    }

    @NotNull
    public LogModel getLogModel() {
        return logModel;
    }
}
