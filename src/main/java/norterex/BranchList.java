package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The branches of a selection, in selection order.
 */
public final class BranchList {
    public static final BranchList EMPTY = new BranchList(Collections.emptyList());

    private final List<BranchNode2> branches;

    public BranchList(@NotNull List branches) {
        this.branches = Collections.unmodifiableList(new ArrayList<BranchNode2>(branches));
    }

    @NotNull
    public List<BranchNode2> getBranches() {
        return branches;
    }

    /**
     * The branch checked out as HEAD, null when none of the branches is.
     */
    @Nullable
    public BranchNode2 getHead() {
        for (BranchNode2 branch : branches) {
            if (branch.isHead()) {
                return branch;
            }
        }
        return null;
    }

    /**
     * The branch when exactly one is selected, otherwise null.
     */
    @Nullable
    public BranchNode2 getSelectedBranch() {
        return branches.size() == 1 ? branches.get(0) : null;
    }
}
