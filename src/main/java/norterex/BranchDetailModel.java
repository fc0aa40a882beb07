package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The details of the branch selected in a branch panel.
 */
public interface BranchDetailModel {
    /**
     * The selected local branch, null when none is selected.
     */
    @Nullable
    LocalBranch getLocalBranch();
}
