package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What GitLab tells about a project: its path, numeric id, clone URL, the project it was forked
 * from and its default branch.
 */
public final class ProjectInfo {

    @NotNull
    private final GitLabProject project;
    private final int id;
    @Nullable
    private final RemoteUri url;
    @Nullable
    private final GitLabProject forkedFrom;
    @Nullable
    private final GitRef defaultBranch;

    public ProjectInfo(@NotNull GitLabProject project, int id, @Nullable RemoteUri url, @Nullable GitLabProject forkedFrom,
                       @Nullable GitRef defaultBranch) {
        this.project = project;
        this.id = id;
        this.url = url;
        this.forkedFrom = forkedFrom;
        this.defaultBranch = defaultBranch;
    }

    @NotNull
    public GitLabProject getProject() {
        return project;
    }

    public int getId() {
        return id;
    }

    /** The clone URL for the protocol the connection uses, null when GitLab gave none. */
    @Nullable
    public RemoteUri getUrl() {
        return url;
    }

    @Nullable
    public GitLabProject getForkedFrom() {
        return forkedFrom;
    }

    @Nullable
    public GitRef getDefaultBranch() {
        return defaultBranch;
    }

    @Override
    public String toString() {
        return project + " #" + id;
    }
}
