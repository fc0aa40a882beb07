package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The branches of a repository node whose commits are loaded, and the tracking configuration of
 * the current branch.
 */
public final class BranchConfig {
    @NotNull
    private final List branches;
    @Nullable
    private final TrackingConfig tracking;

    public BranchConfig(@NotNull Collection branches, @Nullable TrackingConfig tracking) {
        this.branches = new ArrayList(branches);
        this.tracking = tracking;
    }

    @NotNull
    public List getBranches() {
        return Collections.unmodifiableList(branches);
    }

    @Nullable
    public TrackingConfig getTracking() {
        return tracking;
    }
}
