package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The local branches offered for a subtree split, and the branch the split result goes to.
 */
public final class BranchChoices {
    private final List<String> branches;
    @Nullable
    private String branch;
    @Nullable
    private String subtreeBranch;

    BranchChoices(@NotNull List<String> branches, @Nullable String branch) {
        this.branches = new ArrayList<>(branches);
        this.branch = branch;
    }

    @NotNull
    public List<String> getBranches() {
        return Collections.unmodifiableList(branches);
    }

    @Nullable
    public String getBranch() {
        return branch;
    }

    public void setBranch(@Nullable String branch) {
        this.branch = branch;
    }

    @Nullable
    public String getSubtreeBranch() {
        return subtreeBranch;
    }

    public void setSubtreeBranch(@Nullable String subtreeBranch) {
        this.subtreeBranch = subtreeBranch;
    }

    /**
     * Offers a new branch name, unless it is offered already.
     */
    public void addBranch(@NotNull String name) {
        if (!branches.contains(name)) {
            branches.add(name);
        }
    }
}
