/*
 * Detail row showing a branch's push target, taken from its tracking details.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class PushTargetRow implements BranchDetailRow {

    private final GitBranchNode branch;

    PushTargetRow(@NotNull GitBranchNode branch) {
        this.branch = branch;
    }

    @Override
    public void appendText(@NotNull Renderer text) {
        GitRef pushRef = branch.tracking != null ? branch.tracking.getPushRef() : null;
        if (pushRef == null) {
            return;
        }
        // Writes nothing when the push ref equals the tracked ref, so the row only shows a push
        // target that differs from the tracked branch.
        GitBranchNode.appendPushTarget(branch.getRef(), branch.getTrackedRef(), pushRef, text);
    }

}
