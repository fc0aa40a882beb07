package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * What to clone: a Git remote by its URI, or a Subversion log range with its branch layout, the
 * range to track and a limit of revisions to fetch.
 */
public final class CloneOptions {
    @Nullable
    private final RemoteUri remoteUri;
    @Nullable
    private final LogRange logRange;
    @Nullable
    private final SvnBranchLayout branchLayout;
    @Nullable
    private final LogRange trackingLogRange;
    @Nullable
    private final Long depthLimit;

    public CloneOptions(@Nullable RemoteUri remoteUri, @Nullable LogRange logRange, @Nullable SvnBranchLayout branchLayout,
                        @Nullable LogRange trackingLogRange, @Nullable Long depthLimit) {
        this.remoteUri = remoteUri;
        this.logRange = logRange;
        this.branchLayout = branchLayout;
        this.trackingLogRange = trackingLogRange;
        this.depthLimit = depthLimit;
    }

    @Nullable
    public RemoteUri getRemoteUri() {
        return remoteUri;
    }

    /** The Subversion location to clone; null for a Git clone. */
    @Nullable
    public LogRange getLogRange() {
        return logRange;
    }

    @Nullable
    public SvnBranchLayout getBranchLayout() {
        return branchLayout;
    }

    @Nullable
    public LogRange getTrackingLogRange() {
        return trackingLogRange;
    }

    /** The most revisions to fetch, null for all. */
    @Nullable
    public Long getDepthLimit() {
        return depthLimit;
    }
}
