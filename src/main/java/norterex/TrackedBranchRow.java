/*
 * Detail row describing a branch's upstream: local branches delegate to appendTrackedBranch,
 * remote branches show their own name, other refs get nothing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class TrackedBranchRow implements BranchDetailRow {

    private final GitBranchNode branch;

    TrackedBranchRow(@NotNull GitBranchNode branch) {
        this.branch = branch;
    }

    @Override
    public void appendText(@NotNull Renderer text) {
        GitRef trackedRef = branch.getTrackedRef();
        GitRef configuredRef = branch.getConfiguredRef();
        GitRef lsr = branch.getRef();
        if (lsr.isLocalBranch()) {
            // Shows the present tracked ref, or the configured but absent one struck out with a
            // warning; with neither, only a line break is ensured.
            GitBranchNode.appendTrackedBranch(branch.getRef(), trackedRef, configuredRef, text);
            return;
        }
        if (!lsr.isRemoteBranch(true)) {
            return;
        }
        String n = lsr.getName();
        // The label depends on the node's showRemote flag, and the full getName form is shown
        // here.
        DetailLabels.appendLabel(branch.isShowRemote() ? "Tracked Branch" : "Remote Branch", text);
        text.append(n);
    }

}
