/*
 * Holds a snapshot of one ref: its remote name (kept in the field named objectId), local and
 * tracking flags, an optional revision and an optional current ref. isSameAs compares two
 * snapshots field by field once the null check has passed.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public final class RefState {
    private final RemoteName objectId;
    private final boolean local;
    private final boolean tracking;
    private final Long revision;
    @Nullable
    private final GitRef currentRef;

    /**
     * Compares the remote, both flags and the revision, but never currentRef. Two states that
     * differ only in their current ref therefore count as the same.
     */
    public static boolean isSameAs(@Nullable RefState state1, @Nullable RefState state2) {
        // differs when only one of both is null
        if (Comparators.compare(state1, state2) != 0) {
            return false;
        }
        if (state1 != null && state2 != null) {
            if (!Objects.equals(state1.objectId, state2.objectId)) {
                return false;
            }
            if (state1.local != state2.local) {
                return false;
            }
            if (state1.tracking != state2.tracking) {
                return false;
            }
            if (!Objects.equals(state1.revision, state2.revision)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Leaves the current ref unknown, set to null.
     */
    public RefState(@Nullable RemoteName ref, boolean local, boolean tracking, Long revision) {
        this(ref, local, tracking, revision, null);
    }

    /**
     * A state that also knows the current ref (the branch HEAD points to, or HEAD).
     */
    public RefState(@Nullable RemoteName ref, boolean local, boolean tracking, Long revision, @Nullable GitRef currentRef) {
        this.objectId = ref;
        this.local = local;
        this.tracking = tracking;
        this.revision = revision;
        this.currentRef = currentRef;
    }

    /**
     * The current ref when the state was taken, null if unknown.
     */
    @Nullable
    public GitRef getCurrentRef() {
        return this.currentRef;
    }

    @Nullable
    public RemoteName getObjectId() {
        return this.objectId;
    }

    public boolean isLocal() {
        return this.local;
    }

    public boolean isTracking() {
        return this.tracking;
    }

    @Nullable
    public Long getRevision() {
        return this.revision;
    }

    /**
     * The revision is a boxed Long, so a missing revision is null rather than 0. A revision of 0
     * still counts as present.
     */
    public boolean hasNoRevision() {
        return this.revision == null;
    }
}
