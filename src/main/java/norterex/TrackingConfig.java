package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The upstream configured for a branch, as "branch.<name>.remote" and "branch.<name>.merge" say.
 */
public final class TrackingConfig {
    @NotNull
    private final GitRef branch;
    @Nullable
    private final GitRef upstream;

    public TrackingConfig(@NotNull GitRef branch, @Nullable GitRef upstream) {
        this.branch = branch;
        this.upstream = upstream;
    }

    @NotNull
    public GitRef getBranch() {
        return branch;
    }

    /** Null when the branch tracks nothing. */
    @Nullable
    public GitRef getUpstream() {
        return upstream;
    }
}
