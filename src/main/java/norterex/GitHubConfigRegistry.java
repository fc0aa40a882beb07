package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The remotes of a repository that point to repositories of the configured GitHub servers.
 */
public final class GitHubConfigRegistry {
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.hostingprovider");
    private static final String GITHUB_COM_HOST = "github.com";

    private final List<ConfigEntry> entries;

    /**
     * Returns null when no remote points to any of the configured servers.
     *
     * @param remotes the ExcludedRef remotes of the repository
     * @param configs the GitHubSettings instances
     */
    @Nullable
    public static GitHubConfigRegistry find(@NotNull Collection remotes, @NotNull Set configs, boolean logErrors) {
        final List<ConfigEntry> entries = new ArrayList<>();
        for (Object remoteO : remotes) {
            final ExcludedRef remote = (ExcludedRef) remoteO;
            final ControlPair control = findControl(remote.getUrl(), configs, logErrors);
            if (control != null) {
                entries.add(new ConfigEntry((GitHubRepoId) control.first, remote));
            }
        }
        return entries.isEmpty() ? null : new GitHubConfigRegistry(entries);
    }

    /**
     * Pairs the repository that the URL addresses with the first config whose server has the URL's
     * host (and port for an http(s) URL), github.com for configs without root URL; null when none
     * does. The repository is taken from the last two path segments, e.g.
     * "https://github.com/owner/name.git".
     */
    @Nullable
    public static ControlPair findControl(@NotNull RemoteUri url, @NotNull Set configs, boolean logErrors) {
        final String host = url.getHost(url.isWeb());
        if (host == null) {
            return null;
        }
        for (Object configO : configs) {
            final GitHubSettings config = (GitHubSettings) configO;
            final RemoteUri rootUrl = config.getRootUrl();
            final String configHost = rootUrl != null ? rootUrl.getHost(url.isWeb()) : GITHUB_COM_HOST;
            if (!host.equalsIgnoreCase(configHost)) {
                continue;
            }

            String path = url.getPath(false);
            path = path != null ? path : "";
            while (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            if (path.endsWith(".git")) {
                path = path.substring(0, path.length() - ".git".length());
            }
            final String[] parts = path.split("/");
            if (parts.length < 2 || parts[parts.length - 2].isEmpty() || parts[parts.length - 1].isEmpty()) {
                if (logErrors) {
                    LOG.warn("Can't derive GitHub repository from '" + url + "'.");
                }
                continue;
            }
            return new ControlPair(new GitHubRepoId(parts[parts.length - 2], parts[parts.length - 1]), config);
        }
        return null;
    }

    /**
     * The connection settings for the config's server: github.com's own when no root URL is set,
     * else the enterprise server with its API URL and account.
     */
    @NotNull
    public static GitHubConfig createOAuth(@NotNull GitHubSettings config, @NotNull ProfessionalLicenseInfo licenseInfo) {
        final Protocol protocol = config.isUseSshUrl() ? Protocol.SSH : Protocol.HTTPS;
        final RemoteUri rootUrl = config.getRootUrl();
        if (rootUrl == null) {
            return GitHubConfig.forGitHubCom(protocol);
        }
        final RemoteUri apiUrl = config.getApiUrl() != null ? config.getApiUrl() : GitHubSettings.toApiUrl(rootUrl);
        return GitHubConfig.create(rootUrl, apiUrl, null, config.getAccount(), null, protocol);
    }

    private GitHubConfigRegistry(@NotNull List<ConfigEntry> entries) {
        this.entries = entries;
    }

    @NotNull
    public List<ConfigEntry> getEntries() {
        return Collections.unmodifiableList(entries);
    }
}
