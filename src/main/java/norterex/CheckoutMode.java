package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Supplies commits that already exist for a branch and revision (such as a checked out tag), so a
 * fetch reuses them instead of writing new ones.
 */
public interface CheckoutMode {

    /**
     * Knows no existing commits; every revision is written.
     */
    CheckoutMode DEFAULT = new CheckoutMode() {
        @Override
        public GitObjectId tagFor(BranchBinding branch, long revision) {
            return null;
        }

        @Override
        public void recordTag(GitObjectId commit, BranchBinding branch, long revision) {
        }
    };

    @Nullable
    GitObjectId tagFor(BranchBinding branch, long revision);

    /**
     * Called after an existing commit was used for the revision.
     */
    void recordTag(GitObjectId commit, BranchBinding branch, long revision);
}
