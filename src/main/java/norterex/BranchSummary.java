package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A branch as listed for a selection of branch nodes: the ref, the branch it tracks, and whether
 * it is HEAD, has commits to push (or an unknown count) and has status info.
 */
public final class BranchSummary {
    @NotNull
    private final RefName3 ref;
    @Nullable
    private final RefName3 trackedRef;
    private final boolean head;
    private final boolean aheadOrUnknown;
    private final boolean hasStatusInfo;

    public BranchSummary(@NotNull RefName3 ref, @Nullable RefName3 trackedRef, boolean head, boolean aheadOrUnknown, boolean hasStatusInfo) {
        this.ref = ref;
        this.trackedRef = trackedRef;
        this.head = head;
        this.aheadOrUnknown = aheadOrUnknown;
        this.hasStatusInfo = hasStatusInfo;
    }

    @Override
    public String toString() {
        return ref + (trackedRef != null ? " -> " + trackedRef : "") + (head ? " (HEAD)" : "")
               + (aheadOrUnknown ? " (ahead)" : "") + (hasStatusInfo ? " (status)" : "");
    }
}
