package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Which remote branch each local branch tracks, kept in the Git-SVN metadata as
 * [branch "name"] svn-remote and svn-merge entries. Changes are written when the metadata is saved.
 */
public final class BranchTrackInfo {
    private static final String SECTION = "branch";
    private static final String REMOTE_KEY = "svn-remote";
    private static final String MERGE_KEY = "svn-merge";

    private final GitConfigAdapter config;

    public BranchTrackInfo(@NotNull GitConfigAdapter config) {
        this.config = config;
    }

    /**
     * The remote branch the local branch tracks, null when it tracks none.
     */
    @Nullable
    public Branch getTrackedBranch(@NotNull Branch branch) {
        final String ref = config.getString(SECTION, branch.getBranchName(), MERGE_KEY);
        return ref != null && Branch.isRefName(ref) ? Branch.ref(ref) : null;
    }

    /**
     * The svn-remote of the tracked branch, null when the branch tracks none.
     */
    @Nullable
    public RemoteName getTrackedRemote(@NotNull Branch branch) {
        final String remote = config.getString(SECTION, branch.getBranchName(), REMOTE_KEY);
        return remote != null ? new RemoteName(remote) : null;
    }

    public void setTracking(@NotNull Branch branch, @NotNull RemoteName remote, @NotNull Branch trackedBranch) {
        config.setString(SECTION, branch.getBranchName(), REMOTE_KEY, remote.getName());
        config.setString(SECTION, branch.getBranchName(), MERGE_KEY, trackedBranch.getName());
    }

    /**
     * Removes the tracking entries of the branch; other settings of the branch stay.
     */
    public void unlink(@NotNull Branch branch) {
        config.unset(SECTION, branch.getBranchName(), REMOTE_KEY);
        config.unset(SECTION, branch.getBranchName(), MERGE_KEY);
    }

    /**
     * Removes everything stored for the branch, e.g. when it is deleted.
     */
    public void delete(@NotNull Branch branch) {
        config.unsetSection(SECTION, branch.getBranchName());
    }
}
