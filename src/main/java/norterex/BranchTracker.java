package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told during a fetch about paths copied from a branch of the layout that are not branches
 * themselves, i.e. possible new branches.
 */
public interface BranchTracker {

    /**
     * @param path         the copied path
     * @param revision     the revision of the copy
     * @param copyPath     the branch path it was copied from
     * @param copyRevision the revision it was copied from
     */
    void track(@NotNull String path, long revision, @NotNull String copyPath, long copyRevision);
}
