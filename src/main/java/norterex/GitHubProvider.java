/*
 * Exposes GitHub as a hosting provider: it names and labels configurations, creates them or loads
 * them from settings nodes, builds their editors, authenticator factories and repository listers,
 * and verifies a configuration by logging in through the API. The context, settings, licenses and
 * resources given to create are passed on to every editor, factory and lister it builds.
 * isAvailable returns false unconditionally.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Implements {@link HostingProvider} for GitHub. */
public final class GitHubProvider implements HostingProvider {

    public static HostingProvider create(@NotNull SettingsHolder context, @NotNull SecretValue settings, @NotNull ProfessionalLicenseInfo licenses, @NotNull ServiceContext resources) {
        return new GitHubProvider(context, settings, licenses, resources);
    }

    // Members -------------------------------------------------------------------------------------

    final SettingsHolder context;
    private final SecretValue settings;
    final ProfessionalLicenseInfo licenses;
    final ServiceContext resources;

    private GitHubProvider(@NotNull SettingsHolder context, @NotNull SecretValue settings, @NotNull ProfessionalLicenseInfo licenses, @NotNull ServiceContext resources) {
        this.context = context;
        this.settings = settings;
        this.licenses = licenses;
        this.resources = resources;
    }

    // HostingProvider -----------------------------------------------------------------------------

    @Override
    public @NotNull String getName() {
        return "github";
    }

    @Override
    public @NotNull String getLabel(boolean detailed) {
        return "GitHub";
    }

    @Override
    public @NotNull String getNameFor(@NotNull RemoteConfigurable configurable) {
        GitHubSettings config = (GitHubSettings) configurable;
        // A null root URL means the public github.com service; any root URL means an Enterprise
        // server.
        return config.getRootUrl() != null ? "GitHub Enterprise" : "github.com";
    }

    @Override
    public @NotNull RemoteEditor createPanel(boolean simplified, @NotNull CredentialStore hostingProviderContext, @NotNull Collection configs, @NotNull BackgroundContext flavor, @NotNull DialogParent owner) {
        return new GitHubConfigEditor(simplified, context, settings, hostingProviderContext, licenses, configs, flavor, resources, owner);
    }

    @Override
    public ProviderEditorFactory findEditor(@NotNull RemoteConfigurable config) {
        return new GitHubAuthenticatorFactory((GitHubSettings) config, context, settings, licenses, resources);
    }

    @Override
    public void saveConfiguration(@NotNull RemoteConfigurable configurable, ClientCertificate certificate, @NotNull DialogParent initializer) throws IOException, InvalidSecretException, OperationFailedException {
        GitHubSettings config = (GitHubSettings) configurable;
        ResourceManager.ensureLoaded();

        // Check password
        SecretValue password = config.getPassword();
        // The stored password must be valid for the given certificate before any API client is
        // built.
        if (!password.isValidFor(certificate)) {
            throw new InvalidSecretException();
        }

        // Create API
        CredentialsPrompt prefs = new CredentialsPrompt(initializer);
        GitHubConfig gitHub = GitHubConfigRegistry.createOAuth(config, licenses);
        ApiClient client = new ApiClient(gitHub, password.getPayload(), prefs, context, new AccountProvider(settings, initializer), resources, initializer);
        UserApi authenticated = new UserApi(client);

        // Check credentials
        config.setAccount(authenticated.getLogin());
        authenticated.listRepositories();
    }

    @Override
    public @NotNull TargetSet getDescriptor() {
        GitHubRepositoryColumn repositoryColumn = new GitHubRepositoryColumn(this, "Repository");
        List<TableColumn> cellRendererColumns = new ArrayList<>();
        cellRendererColumns.add(repositoryColumn);

        List<LabelProvider> labelProviderColumns = new ArrayList<>();
        labelProviderColumns.add(new GitHubNameColumn(this, "Name"));
        labelProviderColumns.add(new GitHubOwnerColumn(this, "Owner"));

        return new TargetSet(cellRendererColumns, labelProviderColumns, 2);
    }

    @Override
    public @NotNull RepositoryLister createPage(@NotNull DialogParent e) {
        AccountProvider auth = new AccountProvider(settings, e);
        return new GitHubRepositoryLister(this, e, auth);
    }

    @Override
    public void attach(RemoteConfigurable config, Renderer output) {
        output.append(((GitHubSettings) config).getAccount());
    }

    @Override
    public @NotNull GitHubSettings createConfiguration(@NotNull CredentialStore hp) {
        return new GitHubSettings(hp);
    }

    @Override
    public @Nullable GitHubSettings findConfiguration(@NotNull SettingsNode config, @NotNull CredentialStore hp) {
        return GitHubSettings.load(config, hp);
    }

    @Override
    public boolean isSameAccount(RemoteConfigurable remoteA, RemoteConfigurable remoteB) {
        GitHubSettings configA = (GitHubSettings) remoteA;
        GitHubSettings configB = (GitHubSettings) remoteB;
        // Both the login and the root URL must match; two github.com configs have null roots,
        // which Objects.equals treats as equal, so logins a and a give true.
        return Objects.equals(configA.getAccount(), configB.getAccount())
            && Objects.equals(configA.getRootUrl(), configB.getRootUrl());
    }

    @Override
    public boolean supports(@NotNull RemoteUri url) {
        String scheme = url.format(true);
        return scheme != null && scheme.toLowerCase().contains("github.com");
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    static List wrapRepositories(List repositories, int index) {
        List<RepositoryItem> wrapped = new ArrayList<>();
        // Unchecked cast: every element must be a Repository, and every wrapped item gets the same
        // index.
        for (Repository repository : (List<Repository>) repositories) {
            wrapped.add(new RepositoryItem(repository, index));
        }

        return wrapped;
    }
}
