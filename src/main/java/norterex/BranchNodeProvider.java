package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The branch nodes the branches view shows for its repository, as far as actions on the head
 * branch need them; without a shown repository there are none.
 */
public final class BranchNodeProvider {

    @Nullable
    private final BranchSnapshot snapshot;

    public BranchNodeProvider(@Nullable BranchSnapshot snapshot) {
        this.snapshot = snapshot;
    }

    /**
     * The local branch HEAD points to, null when HEAD is detached or nothing is shown.
     */
    @Nullable
    public GitBranchNode getHeadBranch() {
        if (snapshot == null) {
            return null;
        }
        for (Object branch : snapshot.getBranches()) {
            if (branch instanceof GitBranchNode && ((GitBranchNode) branch).isHead() && ((GitBranchNode) branch).getRef().isLocalBranch()) {
                return (GitBranchNode) branch;
            }
        }
        return null;
    }

    /**
     * The current branch node; the head branch.
     */
    @Nullable
    public GitBranchNode getCurrentRef() {
        return getHeadBranch();
    }

    /**
     * Whether there is a current branch whose commits can be requested.
     */
    public boolean isCommitsAvailable() {
        return getHeadBranch() != null;
    }
}
