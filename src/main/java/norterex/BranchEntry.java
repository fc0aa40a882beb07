package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A branch as the repository configures or records it. For Git it is the "branch" section of the
 * config: the remote and merge ref it tracks and the remote it pushes to. For Mercurial it is a
 * named branch with its heads.
 */
public final class BranchEntry implements RefInfo {

    @NotNull
    private final String name;
    @Nullable
    private final GitRef branch;
    @Nullable
    private final ExcludedRef remoteEntry;
    private final boolean localUpstream;
    @Nullable
    private final GitRef upstream;
    @Nullable
    private final GitRef trackedRef;
    @Nullable
    private final GitRef mergeRef;
    @Nullable
    private final Boolean rebase;
    @Nullable
    private final ExcludedRef pushRemote;
    @Nullable
    private final BookmarkRequest revision;
    @NotNull
    private final List heads;

    /**
     * A Git branch: its config name and ref, the remote it tracks (null for a local upstream,
     * which localUpstream tells), the upstream ref if it exists, the tracked ref, the configured
     * merge ref, the rebase setting and the push remote.
     */
    public BranchEntry(@NotNull String name, @NotNull GitRef branch, @Nullable ExcludedRef remoteEntry, boolean localUpstream,
                       @Nullable GitRef upstream, @Nullable GitRef trackedRef, @Nullable GitRef mergeRef,
                       @Nullable Boolean rebase, @Nullable ExcludedRef pushRemote) {
        this.name = name;
        this.branch = branch;
        this.remoteEntry = remoteEntry;
        this.localUpstream = localUpstream;
        this.upstream = upstream;
        this.trackedRef = trackedRef;
        this.mergeRef = mergeRef;
        this.rebase = rebase;
        this.pushRemote = pushRemote;
        this.revision = null;
        this.heads = Collections.emptyList();
    }

    /**
     * A Mercurial named branch with its heads.
     */
    public BranchEntry(@NotNull BookmarkRequest revision, @NotNull List heads) {
        this.name = revision.getName();
        this.branch = null;
        this.remoteEntry = null;
        this.localUpstream = false;
        this.upstream = null;
        this.trackedRef = null;
        this.mergeRef = null;
        this.rebase = null;
        this.pushRemote = null;
        this.revision = revision;
        this.heads = Collections.unmodifiableList(heads);
    }

    @NotNull
    public String getName() {
        return name;
    }

    // ---- Git --------------------------------------------------------------------------------

    @Nullable
    public GitRef getBranch() {
        return branch;
    }

    /**
     * The remote the branch tracks, null when it tracks a local branch.
     */
    @Nullable
    public ExcludedRef getRemoteEntry() {
        return remoteEntry;
    }

    @Nullable
    public ExcludedRef getTrackingRemote() {
        return remoteEntry;
    }

    /**
     * The remote the branch is pushed to instead of its tracked remote.
     */
    @Nullable
    public ExcludedRef getPushRemote() {
        return pushRemote;
    }

    /**
     * Whether the branch tracks a local branch ("." as remote), which it cannot be pushed to.
     */
    public boolean isNoPush() {
        return localUpstream;
    }

    /**
     * The configured merge ref, as named on the remote.
     */
    /** The ref the branch's configuration names as its upstream, whether it exists or not. */
    @Nullable
    public GitRef getTrackedRef() {
        return trackedRef;
    }

    @Nullable
    public GitRef getMergeRef() {
        return mergeRef;
    }

    // ---- RefInfo ----------------------------------------------------------------------------

    @Nullable
    public GitRef getPrimaryRef() {
        return branch;
    }

    @Nullable
    public GitRef getSymbolicRef() {
        return upstream;
    }

    public boolean isDetached() {
        return false;
    }

    // ---- Mercurial --------------------------------------------------------------------------

    /**
     * The name of a Mercurial branch, null for a Git branch.
     */
    @Nullable
    public BookmarkRequest getRevision() {
        return revision;
    }

    /**
     * The heads of a Mercurial branch, empty for a Git branch.
     */
    @NotNull
    public List getHeads() {
        return heads;
    }

    @Override
    public String toString() {
        return name;
    }
}
