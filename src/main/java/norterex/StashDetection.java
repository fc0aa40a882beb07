/*
 * Matches a repository's remotes against configured Bitbucket Server configs by host and path.
 * detect runs findConfig on each remote's URL and keeps a DetectionResult for every remote that
 * matched; it returns null instead of an empty instance. findConfig strips the server's context
 * path, a leading "scm/" and a trailing ".git", then requires exactly a project and a repository
 * name. An instance only wraps the result list and hands it out read-only.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the remotes of a repository that belong to a configured Bitbucket Server.
 */
public final class StashDetection {
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.bitbucketserver");

    /**
     * Never empty, because detect builds an instance only after at least one remote matched.
     */
    private final List<DetectionResult> results;

    /**
     * Returns null when no remote belongs to any of the configs.
     *
     * @param remotes the ExcludedRef remotes of the repository
     * @param configs the StashConfig instances to match against
     */
    @Nullable
    public static StashDetection detect(@NotNull Collection remotes, @NotNull Set configs, boolean logErrors) {
        final List<DetectionResult> results = new ArrayList<>();
        for (Object remoteO : remotes) {
            // The raw collection is cast element by element, so an element of another type throws
            // ClassCastException.
            final ExcludedRef remote = (ExcludedRef) remoteO;
            final ControlPair match = findConfig(remote.getUrl(), configs, logErrors);
            if (match != null) {
                // The pair's first element is the derived repository, and the remote is kept
                // beside it. Remotes with no matching config are skipped.
                results.add(new DetectionResult((StashRepository) match.first, remote));
            }
        }
        return results.isEmpty() ? null : new StashDetection(results);
    }

    /**
     * Pairs the repository that the URL addresses with the first config whose server hosts it, or
     * returns null. HTTP URLs look like "https://host/context/scm/PROJECT/repo.git", SSH URLs like
     * "ssh://git@host:7999/PROJECT/repo.git".
     */
    @Nullable
    public static ControlPair findConfig(@NotNull RemoteUri url, @NotNull Set configs, boolean logErrors) {
        for (Object configO : configs) {
            final StashConfig config = (StashConfig) configO;
            final RemoteUri rootUrl = config.getRootUrlOrNull();
            // Hosts compare case-insensitively. A config without a root URL or host, or with a
            // different host, is passed over for the next one.
            if (rootUrl == null || rootUrl.getHost() == null || !rootUrl.getHost().equalsIgnoreCase(url.getHost())) {
                continue;
            }

            String path = trimSlashes(url.getPath(false));
            final String rootPath = trimSlashes(rootUrl.getPath(false));
            if (!rootPath.isEmpty() && path.startsWith(rootPath + "/")) {
                path = path.substring(rootPath.length() + 1);
            }
            if (path.startsWith("scm/")) {
                path = path.substring("scm/".length());
            }
            if (path.endsWith(".git")) {
                path = path.substring(0, path.length() - ".git".length());
            }

            // "PROJ/repo" passes. Something like "users/x/repo" has three parts, so this config is
            // skipped and a later one may still match.
            final String[] parts = path.split("/");
            if (parts.length != 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
                if (logErrors) {
                    LOG.warn("Can't derive Bitbucket Server repository from '" + url + "'.");
                }
                continue;
            }
            // The first config that yields a repository wins, so among several configs on one host
            // the set's iteration order decides.
            return new ControlPair(new StashRepository(parts[0], parts[1]), config);
        }
        return null;
    }

    @NotNull
    public static StashContext createContext(@NotNull StashConfig config, @NotNull ProfessionalLicenseInfo licenseInfo) {
        return new StashContext(config, licenseInfo);
    }

    @NotNull
    private static String trimSlashes(@Nullable String path) {
        // A null path counts as empty. All leading and trailing slashes go, so "//a/b/" gives
        // "a/b".
        String result = path != null ? path : "";
        while (result.startsWith("/")) {
            result = result.substring(1);
        }
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    private StashDetection(@NotNull List<DetectionResult> results) {
        this.results = results;
    }

    @NotNull
    public List<DetectionResult> getResults() {
        // Callers get a read-only view and cannot change the detected results.
        return Collections.unmodifiableList(results);
    }
}
