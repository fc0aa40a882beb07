package norterex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The GitLab configuration of a repository: which of its remotes are projects on a configured
 * GitLab server.
 */
public final class GitLabHostConfig implements HostedRepositoryConfig {
    @NotNull
    private final GitLabHost host;

    GitLabHostConfig(@NotNull GitLabHost host) {
        this.host = host;
    }

    @NotNull
    public GitLabHost getHost() {
        return host;
    }

    /** The GitLab project of each remote, by remote name. */
    @NotNull
    public HostedRepositories getRepositories() {
        final Map<String, RemoteRepo> remotes = new LinkedHashMap<>();
        for (HostedRepository repository : (List<HostedRepository>) host.getRepositories()) {
            remotes.put(repository.getRemote().getName(), repository.getRepositoryId());
        }
        return new HostedRepositories(remotes);
    }

    /** The GitLab projects among the remote repositories. */
    @NotNull
    public static List<GitLabProject> forRepo(@NotNull HostedRepositories repositories) {
        final List<GitLabProject> result = new ArrayList<>();
        for (RemoteRepo remote : HostedRepositories.getRemotes(repositories)) {
            if (remote instanceof GitLabProject) {
                result.add((GitLabProject) remote);
            }
        }
        return result;
    }
}
