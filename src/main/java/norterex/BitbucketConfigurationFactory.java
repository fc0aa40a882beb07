package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the Bitbucket configuration of a repository: its remotes matched to the configured
 * Bitbucket accounts.
 */
final class BitbucketConfigurationFactory {
    private BitbucketConfigurationFactory() {
    }

    /** Null when no remote points to a configured Bitbucket account. */
    @Nullable
    static BitbucketConfiguration of(@NotNull GraphProvider graph, @NotNull ServiceLocator locator) {
        return BitbucketConfiguration.createConfiguration(graph.getConfig(), locator.findAll("bitbucket", BitbucketSettings.class), true);
    }

    /**
     * The web address of the repository on the host of the remote that points to it, e.g.
     * "https://bitbucket.example/team/app"; null when no remote of the repository points to it.
     */
    @Nullable
    static String getWebUrl(@Nullable BitbucketConfiguration config, @NotNull RemoteRepo repository) {
        if (config == null) {
            return null;
        }
        for (HostingRemoteConfig remote : config.getRemoteConfigs()) {
            if (!remote.getRemote().equals(repository)) {
                continue;
            }
            final String host = remote.getRemoteRef().getUrl().getHost();
            if (host == null) {
                return null;
            }
            return "https://" + host + "/" + repository.getOwner() + "/" + repository.getName();
        }
        return null;
    }
}
