/*
 * Builds a GitHub-backed RepositorySelection for a remote URL, searching only the one
 * GitHubSettings given at construction. createAuthenticator matches the URL against those settings
 * and derives an OAuth config from the match. It rebuilds that config with the URL's protocol and
 * creates an ApiClient using the caller's secret. That client then looks up the repository and
 * returns it, or its parent when one exists. A URL with no match yields null rather than an
 * exception.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitHubAuthenticatorFactory extends BaseAuthenticatorFactory
{
    private final GitHubSettings settingsSource;
    private final SettingsHolder accountProvider;
    private final SecretValue httpClientFactory;
    private final ProfessionalLicenseInfo tokenStore;
    private final ServiceContext callbacks;

    public GitHubAuthenticatorFactory(GitHubSettings settingsSource, SettingsHolder accountProvider, SecretValue httpClientFactory, ProfessionalLicenseInfo tokenStore, ServiceContext callbacks)
    {
        super(settingsSource);
        this.settingsSource = settingsSource;
        this.accountProvider = accountProvider;
        this.httpClientFactory = httpClientFactory;
        this.tokenStore = tokenStore;
        this.callbacks = callbacks;
    }

    @Override
    @Nullable
    protected RepositorySelection createAuthenticator(@NotNull RemoteUri url, @NotNull SecretValue secret, @NotNull DialogParent parent) throws OperationFailedException
    {
        // Only this factory's settings are searched; the pair's first and second members are cast
        // below to GitHubRepoId and GitHubSettings.
        ControlPair found = GitHubConfigRegistry.findControl(url, Collections.singleton(this.settingsSource), false);
        if(found == null)
            return null;

        GitHubConfig userSpecific = GitHubConfigRegistry.createOAuth((GitHubSettings) found.second, this.tokenStore);
        // Every field of the OAuth config is copied except the protocol, which follows the remote
        // being opened rather than the stored setting.
        GitHubConfig config = GitHubConfig.create(userSpecific.getWebUrl(), userSpecific.getApiUrl(), userSpecific.getStoragePath(), userSpecific.getUsername(), userSpecific.getPassword(), HostedRepositories.protocolFor(url));
        CredentialsPrompt promptHandler = new CredentialsPrompt(parent);

        // Both RepositoryApi lookups below share this one client, with prompts and account access
        // bound to the caller's dialog.
        ApiClient authenticator = new ApiClient(config, secret.getValue(), promptHandler, this.accountProvider, new AccountProvider(this.httpClientFactory, parent), this.callbacks, parent);
        RepoId current = new RepoId(((GitHubRepoId) found.first).getOwner(), ((GitHubRepoId) found.first).getName());

        // Fetches the repository, then its parent. The second lookup targets that parent, and a
        // missing parent falls back to the current repository.
        RepoId parentOrCurrent = new RepositoryApi(current, authenticator, this.settingsSource).getRepository().findParent();
        if(parentOrCurrent == null)
            parentOrCurrent = current;

        return new RepositoryApi(parentOrCurrent, authenticator, this.settingsSource).getRepository();
    }
}
