/*
 * Plugs GitLab into the host as a HostingProvider: it names the provider, builds the
 * repository-listing page, the settings panel and the table columns, and loads or compares
 * GitLabConfig accounts. Checking an account goes through saveConfiguration, which calls download
 * to unlock the stored token, connect, record the server's username as the account and list member
 * projects. The RemoteConfigurable methods cast to GitLabConfig, so other config types throw
 * ClassCastException.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitLabService implements HostingProvider
{
  @NotNull
  final SettingsHolder session;
  @NotNull
  private final SecretValue context;
  @NotNull
  final ProfessionalLicenseInfo store;
  @NotNull
  final ServiceCallbacks cache;

  /**
   * Only way to construct the service; the four collaborators are stored as given and handed on to
   * the pages and panels it creates.
   */
  @NotNull
  public static HostingProvider create(@NotNull SettingsHolder session, @NotNull SecretValue context, @NotNull ProfessionalLicenseInfo store, @NotNull ServiceCallbacks cache)
  {
    return new GitLabService(session, context, store, cache);
  }

  /**
   * True only if every character is an ASCII letter, digit, hyphen or underscore: "my-group_1"
   * passes, "my group" fails on the space, and an empty string passes because the loop never runs.
   */
  public static boolean isUrlSafe(String url)
  {
    for (int p = 0; p < url.length(); p++)
    {
      char c = url.charAt(p);
      if (!isUrlChar(c))
      {
        return false;
      }
    }
    return true;
  }

  private GitLabService(@NotNull SettingsHolder session, @NotNull SecretValue context, @NotNull ProfessionalLicenseInfo store, @NotNull ServiceCallbacks cache)
  {
    this.session = session;
    this.context = context;
    this.store = store;
    this.cache = cache;
  }

  @Override
  @NotNull
  public String getName()
  {
    return "gitlab";
  }

  @Override
  @NotNull
  public String getLabel(boolean tooltip)
  {
    return "GitLab";
  }

  /**
   * Ignores the configuration and always yields "GitLab".
   */
  @NotNull
  public String getLabel(@NotNull GitLabConfig config)
  {
    return getLabel(false);
  }

  @Override
  @NotNull
  public RepositoryLister createPage(@NotNull DialogParent parent)
  {
    DialogCredentialSource credentialSource = new DialogCredentialSource(context, parent);
    return new GitLabRepositoryLister(this, credentialSource, parent);
  }

  @Override
  @NotNull
  public RemoteEditor createPanel(boolean big, @NotNull CredentialStore prefs, @NotNull Collection commands, @NotNull BackgroundContext taskRunner, @NotNull DialogParent parent)
  {
    // The prefs and commands arguments go unused; the panel gets the service's stored
    // collaborators plus the size flag, task runner and parent.
    return new GitLabProviderPanel(big, store, session, context, taskRunner, cache, parent);
  }

  @Nullable
  public ProviderEditorFactory lookupParent(@NotNull GitLabConfig parent)
  {
    return null;
  }

  /**
   * Must run off the UI thread, which checkBackgroundThread enforces first. If the secret cannot
   * be unlocked with the certificate, SecretUnavailableException is thrown before any connection
   * is made. On success the config's account is overwritten with the username the server reports,
   * so a bad token or host surfaces here as an exception.
   */
  public void download(@NotNull GitLabConfig config, ClientCertificate certificate, @NotNull DialogParent parent) throws IOException, SecretUnavailableException, GitException
  {
    ResourceManager.checkBackgroundThread();
    // This local shadows the field: the config's own secret is unlocked and supplies the token,
    // while the field still backs the credential source built below.
    SecretValue context = config.getCredentials();
    boolean unlocked = context.unlock(certificate);
    if (!unlocked)
    {
      throw new SecretUnavailableException();
    }

    GitLabConnectionSettings connectionSettings = GitLabHost.createConnection(config, store);
    GitLabConnection gitLabApi = new GitLabConnection(connectionSettings, context.getValue(), session, new DialogCredentialSource(this.context, parent), cache, parent);
    GitLabUserProjects internal = new GitLabUserProjects(gitLabApi);
    config.setAccount(internal.getCurrentUsername());

    internal.listMemberProjects();
  }

  @Override
  @NotNull
  public TargetSet getDescriptor()
  {
    List columns = new ArrayList<>();
    columns.add(new GitLabNameColumn(this, "Name"));
    columns.add(new NamespaceColumn(this, "Namespace"));

    return new TargetSet(columns, Collections.emptyList(), 1);
  }

  public void appendPath(GitLabConfig config, Renderer writer)
  {
    // Writes the root, the account, or both joined by "/", e.g. a root URL and account "user" give
    // the URL's display form followed by "/user"; an empty account counts as missing, so no stray
    // slash appears.
    RemoteUri url = config.getRootUrl();
    String account = StringHelpers.emptyToNull(config.getAccount());

    if (url != null)
    {
      writer.append(url.toDisplayString(false));
    }
    if (url != null && account != null)
    {
      writer.append("/");
    }
    if (account != null)
    {
      writer.append(account);
    }
  }

  @Override
  @NotNull
  public GitLabConfig createConfiguration(@NotNull CredentialStore config)
  {
    return new GitLabConfig(config);
  }

  @Override
  @Nullable
  public GitLabConfig findConfiguration(@NotNull SettingsNode prefs, @NotNull CredentialStore path)
  {
    return GitLabConfig.load(prefs, path);
  }

  public boolean isSameRepository(GitLabConfig a, GitLabConfig b)
  {
    // Matches when both account and root URL are equal; Objects.equals treats two nulls as equal.
    return Objects.equals(a.getAccount(), b.getAccount()) && Objects.equals(a.getRootUrl(), b.getRootUrl());
  }

  @Override
  public boolean supports(@NotNull RemoteUri url)
  {
    // Any host containing "gitlab.com" in any case matches, subdomains included; a null host is
    // rejected.
    String url2 = url.getHost(true);
    return url2 != null && url2.toLowerCase().contains("gitlab.com");
  }

  @Override
  public boolean isAvailable()
  {
    return false;
  }

  private static boolean isUrlChar(char c)
  {
    return MathUtil.isBetween('0', c, '9') || MathUtil.isBetween('A', c, 'Z') || MathUtil.isBetween('a', c, 'z') || "-_".indexOf(c) >= 0;
  }

  private static List<GitLabEntry> wrapEntries(List<ProjectInfo> entries, int level)
  {
    final List<GitLabEntry> rv = new ArrayList<>();
    for (final ProjectInfo entry : entries)
    {
      rv.add(new GitLabEntry(entry, level));
    }
    return rv;
  }

  @Override
  public boolean isSameAccount(RemoteConfigurable a, RemoteConfigurable b)
  {
    return this.isSameRepository(((GitLabConfig) a), ((GitLabConfig) b));
  }

  @Override
  public void attach(RemoteConfigurable config, Renderer writer)
  {
    this.appendPath(((GitLabConfig) config), writer);
  }

  @Override
  public void saveConfiguration(@NotNull RemoteConfigurable config, ClientCertificate certificate, @NotNull DialogParent parent) throws IOException, SecretUnavailableException, GitException
  {
    try
    {
      this.download(((GitLabConfig) config), certificate, parent);
    }
    catch (RemoteApiException e)
    {
      // the server's refusal (e.g. of a wrong token) fails the check as its other IOExceptions do
      throw new IOException(e.getMessage(), e);
    }
  }

  @Override
  @Nullable
  public ProviderEditorFactory findEditor(@NotNull RemoteConfigurable remote)
  {
    return lookupParent(((GitLabConfig) remote));
  }

  @Override
  @NotNull
  public String getNameFor(@NotNull RemoteConfigurable remote)
  {
    return getLabel(((GitLabConfig) remote));
  }
}
