package norterex;

import org.jetbrains.annotations.NotNull;

final class BranchNameRow implements BranchDetailRow {

    private final BranchNode2 branch;

    BranchNameRow(@NotNull BranchNode2 branch) {
        this.branch = branch;
    }

    @Override
    public void appendText(@NotNull Renderer renderer) {
        // Writes nothing unless the ref is a local branch.
        BranchNode2.appendLocalBranch(branch.getRef(), renderer);
    }

}
