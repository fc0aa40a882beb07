package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The remotes of a repository that point to one hosting service, each with the hosted repository
 * and the account settings it was matched with.
 */
public abstract class HostingConfiguration implements HostedRepositoryConfig {
    @NotNull
    private final List<HostingRemoteConfig> remoteConfigs;

    protected HostingConfiguration(@NotNull List serviceConfigs) {
        this.remoteConfigs = new ArrayList<>((List<HostingRemoteConfig>) serviceConfigs);
    }

    @NotNull
    public List<HostingRemoteConfig> getRemoteConfigs() {
        return Collections.unmodifiableList(remoteConfigs);
    }

    /** The hosted repositories keyed by the name of the remote pointing to them. */
    @NotNull
    public HostedRepositories getRepositories() {
        final Map<String, RemoteRepo> remotes = new LinkedHashMap<>();
        for (HostingRemoteConfig config : remoteConfigs) {
            remotes.put(config.getName(), config.getRemote());
        }
        return new HostedRepositories(remotes);
    }

    /**
     * Whether the URL points to the server: the same host (case ignored), and unless anyScheme is
     * set, the same scheme. For example ssh://git@host/a and https://host/ match with anyScheme.
     */
    public static boolean matchesServer(@NotNull RemoteUri url, @NotNull RemoteUri server, boolean anyScheme) {
        final String host = url.getHost();
        final String serverHost = server.getHost();
        if (host == null || serverHost == null || !host.equalsIgnoreCase(serverHost)) {
            return false;
        }
        return anyScheme || String.valueOf(url.getScheme()).equalsIgnoreCase(String.valueOf(server.getScheme()));
    }
}
