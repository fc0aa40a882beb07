package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The remotes of a repository that point to projects of the configured GitLab servers.
 */
public final class GitLabHost {
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.hostingprovider");
    private static final String GITLAB_COM_HOST = "gitlab.com";

    private final List repositories;

    /**
     * Returns null when no remote points to any of the configured servers.
     *
     * @param remotes the ExcludedRef remotes of the repository
     * @param configs the GitLabConfig instances
     */
    @Nullable
    public static GitLabHost find(@NotNull Collection remotes, @NotNull Set configs, boolean logErrors) {
        final List repositories = new ArrayList();
        for (Object remoteO : remotes) {
            final ExcludedRef remote = (ExcludedRef) remoteO;
            final ControlPair match = findForUrl(remote.getUrl(), configs, logErrors);
            if (match != null) {
                repositories.add(new HostedRepository((GitLabProject) match.first, remote));
            }
        }
        return repositories.isEmpty() ? null : new GitLabHost(repositories);
    }

    /**
     * Pairs the project that the URL addresses with the first config whose server (host, and port
     * for an http(s) URL) hosts it, gitlab.com for configs without root URL; null when none does.
     * An http(s) URL below a config's root path goes to that config before one without root path.
     * The project path is the URL path below the server's root path without ".git", and may contain
     * subgroups.
     */
    @Nullable
    public static ControlPair findForUrl(@NotNull RemoteUri url, @NotNull Set configs, boolean logErrors) {
        final String host = url.getHost(url.isWeb());
        if (host == null) {
            return null;
        }
        ControlPair rootlessMatch = null;
        for (Object configO : configs) {
            final GitLabConfig config = (GitLabConfig) configO;
            final RemoteUri rootUrl = config.getRootUrl();
            final String configHost = rootUrl != null ? rootUrl.getHost(url.isWeb()) : GITLAB_COM_HOST;
            if (!host.equalsIgnoreCase(configHost)) {
                continue;
            }

            String path = trimSlashes(url.getPath(false));
            final String rootPath = rootUrl != null ? trimSlashes(rootUrl.getPath(false)) : "";
            if (!rootPath.isEmpty() && path.startsWith(rootPath + "/")) {
                path = path.substring(rootPath.length() + 1);
            } else if (!rootPath.isEmpty() && url.isWeb()) {
                continue;
            }
            if (path.endsWith(".git")) {
                path = path.substring(0, path.length() - ".git".length());
            }
            if (path.indexOf('/') <= 0) {
                if (logErrors) {
                    LOG.warn("Can't derive GitLab project from '" + url + "'.");
                }
                continue;
            }
            final ControlPair match = new ControlPair(new GitLabProject(RepoPath.fromRelative(path)), config);
            if (rootPath.isEmpty() && url.isWeb()) {
                if (rootlessMatch == null) {
                    rootlessMatch = match;
                }
                continue;
            }
            return match;
        }
        return rootlessMatch;
    }

    /**
     * The connection settings for the config's server, gitlab.com's own when no root URL is set;
     * repository URLs use SSH when the config asks for it.
     */
    @NotNull
    public static GitLabConnectionSettings createConnection(@NotNull GitLabConfig config, @NotNull ProfessionalLicenseInfo licenseInfo) {
        final Protocol protocol = config.isUseSshUrl() ? Protocol.SSH : Protocol.HTTPS;
        final RemoteUri rootUrl = config.getRootUrl();
        return rootUrl == null
               ? GitLabConnectionSettings.forGitLabCom(protocol)
               : GitLabConnectionSettings.fromUrl(rootUrl, null, null, null, protocol);
    }

    @NotNull
    private static String trimSlashes(@Nullable String path) {
        String result = path != null ? path : "";
        while (result.startsWith("/")) {
            result = result.substring(1);
        }
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    private GitLabHost(@NotNull List repositories) {
        this.repositories = repositories;
    }

    /**
     * The HostedRepository pairs of project and local remote.
     */
    @NotNull
    public List getRepositories() {
        return Collections.unmodifiableList(repositories);
    }
}
