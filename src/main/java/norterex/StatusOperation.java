package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The status query of the SVN submodules (externals) of a Git-SVN repository; with
 * checkCleanness the state of each clone is checked as well. The externals' URLs are taken as
 * they are written, untracked files included.
 */
public final class StatusOperation extends SvnSubmoduleStatus {

    public StatusOperation(@NotNull GitSvnRepository repo, @NotNull GitSvnRewriteHooks repoOps, @NotNull SvnSubmoduleUrlMapper urlMapper,
                           boolean checkCleanness, boolean ignoreUntracked) {
        super(repo);
        setCheckStatus(checkCleanness);
    }
}
