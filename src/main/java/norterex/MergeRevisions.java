package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The revision to merge for a branch of the repository configuration.
 */
public final class MergeRevisions {

    private MergeRevisions() {
    }

    /**
     * The branch's ref; a branch without one (Mercurial) is named by its branch name.
     */
    @NotNull
    public static GitRevision of(@NotNull BranchEntry entry) {
        final RefName3 branch = entry.getBranch();
        return branch != null ? branch : RefName3.branch(entry.getName());
    }
}
