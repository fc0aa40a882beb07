/*
 * Detail row summarising commits ahead of and behind the tracked or push ref, for example ahead 2,
 * behind 1 with a remote upstream giving "2 commits pushable, 1 commit behind".
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class TrackingStateRow implements BranchDetailRow {

    private final GitBranchNode branch;

    TrackingStateRow(@NotNull GitBranchNode branch) {
        this.branch = branch;
    }

    @Override
    public void appendText(@NotNull Renderer text) {
        BranchDetails ti = branch.tracking;
        final GitRef trackedRef = ti != null ? ti.getTrackedRef() : null;
        final GitRef pushTarget = ti != null ? ti.getPushRef() : null;
        // Without either ref nothing is written; with an unknown ahead count only a "not pushable"
        // note can appear, when the ref state is not tracking.
        GitBranchNode.appendTrackingState(trackedRef, pushTarget, branch.getAheadCount(), branch.getBehindCount(), branch.getStatusInfo(), text);
    }

}
