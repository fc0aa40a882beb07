/*
 * Pair of a GitLab project and the remote that points to it; getRepositoryId returns the project
 * object itself, and toString prints the project's text followed by the remote's text in
 * parentheses.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A GitLab project together with the local remote that points to it.
 */
public final class HostedRepository {
    @NotNull
    private final GitLabProject project;
    @NotNull
    private final ExcludedRef remote;

    public HostedRepository(@NotNull GitLabProject project, @NotNull ExcludedRef remote) {
        this.project = project;
        this.remote = remote;
    }

    @NotNull
    public GitLabProject getRepositoryId() {
        return project;
    }

    @NotNull
    public ExcludedRef getRemote() {
        return remote;
    }

    @Override
    public String toString() {
        return project + " (" + remote + ")";
    }
}
