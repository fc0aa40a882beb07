package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A GitLab project, identified by its path with namespace, e.g. "group/subgroup/name". GitLab
 * treats paths without regard to case.
 */
public final class GitLabProject extends RemoteRepo {

    public GitLabProject(@NotNull RepoPath path) {
        super(path, true);
    }

    @NotNull
    public RepoPath getRepoPath() {
        return getRootPath();
    }

    /** The path with namespace, as used in URLs of the project. */
    @NotNull
    public String getPathString() {
        return getPath();
    }
}
