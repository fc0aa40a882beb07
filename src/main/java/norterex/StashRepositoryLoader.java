/*
 * Builds a repository selection for a remote URL against the one configured Stash server. It
 * matches the URL to that server and creates a connection context from the license data. It then
 * wraps the context in a connection that carries the account, the password passed in and a
 * password provider over the stored secret, and resolves the repository in two passes.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class StashRepositoryLoader extends BaseAuthenticatorFactory {

  private final StashConfig repository;
  private final SettingsHolder account;
  private final SecretValue settings;
  private final ProfessionalLicenseInfo credentials;
  private final ServiceCallbacks callbacks;

  public StashRepositoryLoader(final StashConfig config,
                               final SettingsHolder account, final SecretValue settings,
                               final ProfessionalLicenseInfo credentials,
                               final ServiceCallbacks callbacks) {
    super(config);
    repository = config;
    this.settings = settings;
    this.account = account;
    this.credentials = credentials;
    this.callbacks = callbacks;
  }

  @Nullable
  @Override
  protected RepositorySelection createAuthenticator(@NotNull final RemoteUri url, @NotNull final SecretValue settings,
                                        @NotNull final DialogParent dialogParent) throws OperationFailedException {
    // Only the single configured server is searched; no match means this factory cannot handle the
    // URL, so null is returned.
    final ControlPair pair = StashDetection.findConfig(url, Collections.singleton(repository), false);
    if (pair == null) {
      return null;
    }

    // pair.second must hold the matched config and pair.first the repository, as the casts
    // require.
    final StashContext connection = StashDetection.createContext((StashConfig) pair.second, credentials);

    // The password argument gives the initial value, while the PasswordProvider is built on the
    // stored secret field, not the parameter of the same name.
    final StashConnection context = new StashConnection(connection, repository.getAccount(),
      settings.getValue(), account, new PasswordProvider(this.settings, dialogParent),
      callbacks, dialogParent);
    final StashRepository project = (StashRepository) pair.first;
    // The first resolve yields a repository, which is resolved again with the same context; a null
    // repository from that first pass gives null.
    final StashRepository repo = new StashRepositoryResolver(project, context).resolve().getRepository();
    return repo == null ? null : new StashRepositoryResolver(repo, context).resolve();
  }
}
