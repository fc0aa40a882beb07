/*
 * Adapts Bitbucket Server accounts to HostingProvider. The interface methods that take a
 * RemoteConfigurable cast it to StashConfig and hand it to typed methods, so any other
 * configurable fails with ClassCastException. The four objects given to create are kept in fields
 * and passed on to the editor factory, page lister and login connection built here. Saving an
 * account only checks its credentials by logging in, on a background thread.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides repository information for Bitbucket Server (former Atlassian Stash)
 */
public final class BitbucketServerHostingProvider implements HostingProvider {

  public static HostingProvider create(@NotNull final SettingsHolder account, @NotNull final SecretValue settings,
                                       @NotNull final ProfessionalLicenseInfo credentials, @NotNull final ServiceCallbacks callbacks) {
    return new BitbucketServerHostingProvider(account, settings, credentials, callbacks);
  }

  private BitbucketServerHostingProvider(@NotNull final SettingsHolder account, @NotNull final SecretValue settings,
                                   @NotNull final ProfessionalLicenseInfo credentials,
                                   @NotNull final ServiceCallbacks callbacks) {

    this.account = account;
    this.settings = settings;
    this.credentials = credentials;
    this.callbacks = callbacks;
  }

  @NotNull
  @Override
  public String getName() {
    // The internal provider name, distinct from the labels shown to users.
    return "stash";
  }

  @NotNull
  @Override
  public String getLabel(boolean detailed) {
    // With detailed true the plain name is returned; otherwise the former product name is added in
    // parentheses.
    return detailed ? "Bitbucket Server" : "Bitbucket Server (Atlassian Stash)";
  }

  @NotNull
  public String getRepositoryLabel(@NotNull final StashConfig repository) {
    return "Bitbucket Server";
  }

  @NotNull
  @Override
  public RemoteEditor createPanel(final boolean customUrl, @NotNull final CredentialStore installation,
                            @NotNull final Collection existingAccounts,
                            @NotNull final BackgroundContext project,
                            @NotNull final DialogParent dialogParent) {
    // Only the dialog parent is used; the other arguments do not affect the panel.
    return new BitbucketServerConfigPanel(dialogParent);
  }

  @Nullable
  public ProviderEditorFactory createActions(@NotNull final StashConfig repository) {
    // An account without a root URL gets no editor factory.
    if (repository.getRootUrlOrNull() == null){
      return null;
    }
    return new StashRepositoryLoader(repository, account, settings, credentials, callbacks);
  }

  /**
   * Checks the credentials by logging in; must run on a background thread. Throws
   * InvalidSecretException when the password cannot be unlocked with the client
   * certificate.
   */
  public void cloneRepository(@NotNull final StashConfig repository, final ClientCertificate clientCertificate, @NotNull final DialogParent dialogParent)
      throws InvalidSecretException, OperationFailedException {
    // The login below blocks, so calling this on another thread fails the assertion before any
    // work is done.
    ResourceManager.assertBackgroundThread();
    final SecretValue password = repository.getPassword();
    // The secret must be unlocked with the client certificate before getValue can be read; a wrong
    // certificate ends here with InvalidSecretException.
    if (!password.unlock(clientCertificate)) {
      throw new InvalidSecretException();
    }
    final StashContext connection = StashDetection.createContext(repository, credentials);

    // The account name must be set, or assertNotNull fails before any connection is tried.
    final StashConnection context = new StashConnection(connection, Assertions.assertNotNull(repository.getAccount()),
      password.getValue(), account, new PasswordProvider(this.settings, dialogParent),
      callbacks, dialogParent);
    // Runs the login check, which reports failure through the declared exceptions.
    new StashLoginTest(context).run();
  }

  @NotNull
  @Override
  public TargetSet getDescriptor() {
    // The first list holds the repository column; the second holds the name and owner columns.
    final List labelProviders = new ArrayList();
    labelProviders.add(new StashRepositoryColumn(this, "Repository"));
    final List labelProviders1 = new ArrayList();
    labelProviders1.add(new BitbucketServerNameColumn(this, "Name"));
    labelProviders1.add(new BitbucketServerOwnerColumn(this, "Owner"));
    return new TargetSet(labelProviders, labelProviders1, 2);
  }

  @NotNull
  @Override
  public RepositoryLister createPage(@NotNull final DialogParent dialogParent) {
    // Each page gets its own PasswordProvider, tied to the given dialog parent.
    final PasswordProvider cache = new PasswordProvider(settings, dialogParent);
    return new BitbucketServerRepositoryLister(this, cache, dialogParent);
  }

  public void copyUrl(final StashConfig configurable,
                      final Renderer renderer) {
    // Appends the configuration's account value, not a URL built from the root.
    final String url = configurable.getAccount();

    renderer.append(url);
  }

  @Nullable
  @Override
  public StashConfig findConfiguration(@NotNull final SettingsNode settings, @NotNull final CredentialStore installation) {
    return StashConfig.fromSettings(settings, installation);
  }

  @NotNull
  @Override
  public StashConfig createConfiguration(@NotNull final CredentialStore installation) {
    return new StashConfig(installation);
  }

  public boolean isSameRepository(final StashConfig configurable, final StashConfig that) {
    // Objects.equals counts two null accounts or two null root URLs as equal.
    return Objects.equals(configurable.getAccount(), that.getAccount()) &&
      Objects.equals(configurable.getRootUrlOrNull(), that.getRootUrlOrNull());
  }

  @Override
  public boolean supports(@NotNull final RemoteUri url) {
    final String protocol = url.getProtocol();
    // Only https URLs qualify; toLowerCase also accepts "HTTPS".
    if (protocol == null || !protocol.toLowerCase().equals("https")) {
      return false;
    }
    if (url.getHost(false) == null) {
      return false;
    }
    // The path needs at least three segments, and the one two levels above the last must be "scm",
    // e.g. "/scm/proj/repo.git" passes but "/proj/repo.git" does not.
    final RepoPath path = url.getRepoPath();
    if (path == null) {
      return false;
    }
    final RepoPath path2 = path.getParent();
    if (path2 == null) {
      return false;
    }
    final RepoPath path3 = path2.getParent();
    if (path3 == null) {
      return false;
    }
    return path3.getName().equals("scm");
  }

  @Override
  public boolean isAvailable() {
    return true;
  }

  private final SecretValue settings;
  final ProfessionalLicenseInfo credentials;




  /**
   * Each element must be a StashRepositoryInfo and is wrapped with the same scope, in iteration
   * order.
   */
  private static List wrapRepositories(final List result, final int scope) {
    final List repositories = new ArrayList();
    final Iterator it = result.iterator();

    while (it.hasNext()) {
      repositories.add(new StashRepositoryEntry((StashRepositoryInfo)it.next(), scope));
    }
    return repositories;
  }


  final SettingsHolder account;
  final ServiceCallbacks callbacks;

  @Override
  public boolean isSameAccount(RemoteConfigurable configurable, RemoteConfigurable that) {
    // Accounts count as the same when isSameRepository holds for them.
    return isSameRepository((StashConfig)configurable, (StashConfig)that);
  }

  @Override
  public void attach(RemoteConfigurable configurable, Renderer renderer) {
    copyUrl((StashConfig)configurable, renderer);
  }

  @Override
  public void saveConfiguration(@NotNull RemoteConfigurable configurable, ClientCertificate
      clientCertificateHandler, @NotNull DialogParent dialogParent) throws InvalidSecretException, OperationFailedException {
    // Saving only performs the credential login check; nothing is stored here.
    cloneRepository((StashConfig)configurable, clientCertificateHandler, dialogParent);
  }

  @Nullable
  @Override
  public ProviderEditorFactory findEditor(@NotNull RemoteConfigurable configurable) {
    // Null for accounts without a root URL, as in createActions.
    return createActions((StashConfig)configurable);
  }

  @NotNull
  @Override
  public String getNameFor(@NotNull RemoteConfigurable configurable) {
    return getRepositoryLabel((StashConfig)configurable);
  }
}
