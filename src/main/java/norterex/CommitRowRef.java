package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A ref shown on a commit row of the log graph, with its tracking state.
 */
public final class CommitRowRef implements SortableEntry {
    @NotNull
    private final GitRef ref;
    @NotNull
    private final CommitId target;
    private final boolean active;
    private final boolean meta;
    private final boolean direct;
    @Nullable
    private final SignatureType signature;
    @Nullable
    private final GitRef upstream;
    @Nullable
    private final Integer aheadCount;
    @Nullable
    private final Integer behindCount;

    /**
     * @param active    the ref is the current branch
     * @param meta      the ref is a meta ref (stash, notes and the like), not a branch or tag
     * @param direct    the ref points at this very commit, not through a tag object
     * @param aheadCount null unless the ref is ahead of its upstream
     */
    public CommitRowRef(@NotNull GitRef ref, @NotNull CommitId target, boolean active, boolean meta, boolean direct,
                      @Nullable SignatureType signature, @Nullable GitRef upstream, @Nullable Integer aheadCount,
                      @Nullable Integer behindCount) {
        this.ref = ref;
        this.target = target;
        this.active = active;
        this.meta = meta;
        this.direct = direct;
        this.signature = signature;
        this.upstream = upstream;
        this.aheadCount = aheadCount;
        this.behindCount = behindCount;
    }

    /**
     * The same with the signature state of a tag as the ref list reads it.
     */
    public CommitRowRef(@NotNull GitRef ref, @NotNull CommitId target, boolean active, boolean meta, boolean direct,
                      @Nullable TagSignature signature, @Nullable GitRef upstream, @Nullable Integer aheadCount,
                      @Nullable Integer behindCount) {
        this(ref, target, active, meta, direct,
             signature == null ? null : signature == TagSignature.signed ? SignatureType.signed : SignatureType.plain,
             upstream, aheadCount, behindCount);
    }

    @NotNull
    public GitRef getRef() {
        return ref;
    }

    @NotNull
    public GitRef getRefName() {
        return ref;
    }

    /** A meta ref stands for no branch or tag the user works with. */
    public boolean hasRef() {
        return !meta;
    }

    @NotNull
    public String getName() {
        return ref.getName();
    }

    @NotNull
    public CommitId getTarget() {
        return target;
    }

    /** The graph node of the commit the ref points at. */
    @NotNull
    public NodeId getNode() {
        return new NodeId(target);
    }

    public boolean isActive() {
        return active;
    }

    public boolean isHead() {
        return ref.isHead();
    }

    public boolean isLocal() {
        return ref.isBranch();
    }

    public boolean isDirect() {
        return direct;
    }

    @Nullable
    public SignatureType getSignature() {
        return signature;
    }

    @Nullable
    public GitRef getUpstream() {
        return upstream;
    }

    /** The upstream this ref tracks, null for an untracked ref. */
    @Nullable
    public GitRef getTrackingRef() {
        return upstream;
    }

    @Nullable
    public Integer getAheadCount() {
        return aheadCount;
    }

    @Nullable
    public Integer getBehindCount() {
        return behindCount;
    }

    @NotNull
    @Override
    public Object getOrderKey() {
        return ref.getName();
    }

    @Override
    public String toString() {
        return ref.getName();
    }
}
