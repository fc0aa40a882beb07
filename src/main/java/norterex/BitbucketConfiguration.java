/*
 * Maps a repository's Git remotes to Bitbucket repositories and the account settings that serve
 * them. createConfiguration runs each remote URL through findSettings, which asks
 * findSettingsForUrl for the best-ranked account on the URL's server. findSettings then strips a
 * trailing .git from the path and turns the path's parent name and own name into an owner and slug
 * RepositoryId. Remotes with no match are skipped. Debug output appears only when the caller
 * passes errorLogging and debug logging is enabled.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BitbucketConfiguration extends HostingConfiguration {
  /**
   * The server assumed for any account whose root URL is null.
   */
  public static final RemoteUri BITBUCKET_URL = RemoteUri.parse("http://bitbucket.org");

  private static final JdkLogger log = LoggerFactory.getLogger("norterex.bitbucket.config");

  @Nullable
  public static BitbucketConfiguration createConfiguration(@NotNull final RepositoryConfig config, @NotNull final Set services, boolean errorLogging) {
    if ((errorLogging && log.isDebugEnabled()))
      log.debug("Creating configuration ... ");

    final List serviceConfigs = new ArrayList();
    // The raw remote list is cast to ExcludedRef. A remote that matches no account is left out
    // rather than ending the loop.
    for (ExcludedRef remote : (List<ExcludedRef>) config.getRemotes()) {
      final ControlPair remoteRepo =
        findSettings(remote.getUrl(), services, errorLogging);
      if (remoteRepo == null) continue;

      final HostingRemoteConfig serviceConfig =
        new HostingRemoteConfig(remote, (RepositoryId) remoteRepo.first, remoteRepo.second);
      serviceConfigs.add(serviceConfig);
    }
    // When no remote matched, the result is null rather than an empty configuration.
    return serviceConfigs.size() > 0 ? new BitbucketConfiguration(serviceConfigs) : null;
  }

  @Nullable
  public static ControlPair findSettings(@NotNull final RemoteUri url,
                                                             @NotNull final Set services,
                                                             boolean errorLogging) {
    if ((errorLogging && log.isDebugEnabled())) log.debug(" for " + url);
    final ControlPair result = findSettingsForUrl(url, services, errorLogging);
    if (result == null) {
      if ((errorLogging && log.isDebugEnabled())) log.debug(" ... null");
      return null;
    }
    final BitbucketSettings settings1 = (BitbucketSettings) result.second;
    String relativeString = ((RepoPath) result.first).getPath();
    if ((errorLogging && log.isDebugEnabled())) {
      log.debug(" ... settings=" + settings1);
      log.debug(" ... relativeString=" + relativeString);
    }
    // Example: the path team/app.git becomes team/app, so the id is the same with or without the
    // suffix.
    if (relativeString.endsWith(".git")) {
      relativeString = relativeString.substring(0, relativeString.length() - ".git".length());
    }
    // For team/app the parent's name team becomes the owner and app becomes the slug. A path with
    // no parent yields null, and so does the whole lookup.
    final RepositoryId repositoryId = toRepositoryId(RepoPath.fromRelative(relativeString));
    if ((errorLogging && log.isDebugEnabled()))
      log.debug(" ... repositoryId=" + repositoryId);
    return (repositoryId == null) ? null : new ControlPair(repositoryId, settings1);
  }

  @Nullable
  public static ControlPair findSettingsForUrl(@NotNull final RemoteUri url,
                                                                   @NotNull final Set services,
                                                                   boolean errorLogging) {
    if ((errorLogging && log.isDebugEnabled())) log.debug(" ... url = " + url);
    final String urlHost = url.getHost(false);
    if ((errorLogging && log.isDebugEnabled())) log.debug(" ... urlHost = " + urlHost);
    // With no host, the URL cannot be compared against any server, so no account is searched.
    if (urlHost == null) {
      if ((errorLogging && log.isDebugEnabled())) log.debug(" ... urlHost = null");
      return null;
    }
    // Only URLs on an account's server (bitbucket.org unless the account has a root URL) are
    // considered; any other host falls through to null.
    if (!services.isEmpty()) {
      final String urlUser = url.getUser();
      final List userMatches = new ArrayList();
      final List namespaceMatches = new ArrayList();
      final List matches = new ArrayList();
      for (BitbucketSettings settings : (Set<BitbucketSettings>) services) {
        if (!matchesServer(url, settings.getRootUrl() != null ? settings.getRootUrl() : BITBUCKET_URL, true)) continue;
        if ((errorLogging && log.isDebugEnabled())) log.debug(" ... settings " + settings + " found.");
        final RepoPath repository = url.getRepoPath();
        // A URL on the right server but with no repository path gives nothing for this account.
        if (repository == null) continue;
        final RepoPath namespace = repository.getTopLevel();
        final ControlPair repositoryInfo = new ControlPair(repository, settings);
        if (namespace != null) {
          final String bitbucketProject = settings.getAccount();
          if (Objects.equals(urlUser, bitbucketProject)) {
            userMatches.add(repositoryInfo);
          }
          else if (Objects.equals(namespace.getName(), bitbucketProject)) {
            namespaceMatches.add(repositoryInfo);
          }
          else {
            matches.add(repositoryInfo);
          }
        }
        else {
          // A path with no top level still counts, but only at the lowest rank.
          matches.add(repositoryInfo);
        }
      }
      // Prefer a match on the URL user, then on the namespace, then any other.
      return userMatches.size() > 0 ? (ControlPair)userMatches.get(0)
                                : namespaceMatches.size() > 0 ? (ControlPair)namespaceMatches.get(0)
                                                              : matches.size() > 0 ? (ControlPair)matches.get(0) : null;
    }
    // Reached only when no accounts were given. With accounts, the ranked return above has already
    // run, including its null case.
    if ((errorLogging && log.isDebugEnabled())) log.debug(" ... no settings found.");
    return null;
  }

  /** The Bitbucket API for the account, with the protocol it prefers for repository URLs. */
  @NotNull
  public static BitbucketApi buildRemote(@NotNull BitbucketSettings settings) {
    return BitbucketApi.create(BitbucketAccounts.apiRoot(settings), settings.getProtocol());
  }

  private BitbucketConfiguration(@NotNull List serviceConfigs) {
    super(serviceConfigs);
  }

  /** The Bitbucket repositories among the hosted repositories of a local repository. */
  @NotNull
  public static List toRepositoryId(@NotNull HostedRepositories repositories) {
    final List result = new ArrayList();
    // Remotes of other RemoteRepo types are dropped, and the order of the rest is kept.
    for (RemoteRepo remote : HostedRepositories.getRemotes(repositories)) {
      if (remote instanceof RepositoryId) {
        result.add(remote);
      }
    }
    return result;
  }

  @Nullable
  private static RepositoryId toRepositoryId(@NotNull RepoPath url) {
    // Example: for team/app the owner is team and the slug app. A path with no parent cannot name
    // an owner.
    final RepoPath repoPath = url.getParent();
    if (repoPath == null) return null;
    return new RepositoryId(repoPath.getName(), url.getName());
  }
}
