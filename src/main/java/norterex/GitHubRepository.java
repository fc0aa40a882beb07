package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GitHub configuration of a repository: which of its remotes are GitHub repositories.
 */
public class GitHubRepository implements HostedRepositoryConfig {
    @NotNull
    private final GitHubConfigRegistry registry;

    GitHubRepository(@NotNull GitHubConfigRegistry registry) {
        this.registry = registry;
    }

    /**
     * The configuration for the repository of the graph, or null when none of its remotes is a
     * configured GitHub repository.
     */
    @Nullable
    public static GitHubRepository find(@NotNull GraphProvider graph, @NotNull ServiceLocator locator) {
        final GitHubConfigRegistry registry = GitHubActionBase.findConfig(graph, locator);
        return registry != null ? new GitHubRepository(registry) : null;
    }

    /** The GitHub repositories among the given remote repositories. */
    @NotNull
    public static List<GitHubRepoId> findRepositories(@NotNull Collection remotes) {
        final List<GitHubRepoId> result = new ArrayList<>();
        for (Object remote : remotes) {
            if (remote instanceof GitHubRepoId) {
                result.add((GitHubRepoId) remote);
            }
        }
        return result;
    }

    /** The GitHub repository of each remote, by remote name. */
    @NotNull
    public HostedRepositories getRepositories() {
        final Map<String, RemoteRepo> remotes = new LinkedHashMap<>();
        for (ConfigEntry entry : registry.getEntries()) {
            remotes.put(entry.getRef().getName(), entry.getRepoId());
        }
        return new HostedRepositories(remotes);
    }
}
