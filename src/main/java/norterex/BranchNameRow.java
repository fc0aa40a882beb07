/*
 * Detail row labelling a node's branch as "Local Branch"; appendLocalBranch writes nothing when
 * the ref is not a local branch.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class BranchNameRow implements BranchDetailRow {

    private final GitBranchNode branch;

    BranchNameRow(@NotNull GitBranchNode branch) {
        this.branch = branch;
    }

    @Override
    public void appendText(@NotNull Renderer renderer) {
        GitBranchNode.appendLocalBranch(branch.getRef(), renderer);
    }

}
