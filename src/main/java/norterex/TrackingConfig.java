package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The upstream configured for a branch, as "branch.<name>.remote" and "branch.<name>.merge" say.
 */
public final class TrackingConfig {
    @NotNull
    private final RefName3 branch;
    @Nullable
    private final RefName3 upstream;

    public TrackingConfig(@NotNull RefName3 branch, @Nullable RefName3 upstream) {
        this.branch = branch;
        this.upstream = upstream;
    }

    @NotNull
    public RefName3 getBranch() {
        return branch;
    }

    /** Null when the branch tracks nothing. */
    @Nullable
    public RefName3 getUpstream() {
        return upstream;
    }
}
