/*
 * Gives GitHub API commands a common entry path: run casts the remote repository to a GitHubRepoId
 * and passes it to execute. execute builds an authenticated RepositoryApi through createAccess and
 * then calls the subclass's addComment. createAccess looks up the "github" settings in the service
 * locator, selects the config entry for the repo id, checks and unlocks the stored credentials,
 * and wraps an ApiClient in a RepositoryApi paired with the account name. isConfigured and
 * findConfig use the same registry lookup for callers that only need the registry.
 */
package norterex;

import java.io.IOException;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for several GitHub API accessing commands.
 */
abstract class GitHubActionBase implements ApiCall {
    private final ServiceLocator locator;

    protected GitHubActionBase(ServiceLocator locator) {
        this.locator = locator;
    }

    /**
     * Reports only whether a registry is found, passing false as the third argument where
     * findConfig and createAccess pass true.
     */
    public static boolean isConfigured(@NotNull GraphProvider changes, @NotNull ServiceLocator locator) {
        return GitHubConfigRegistry.find(changes.getRepositories(), findConfigs(locator), false) != null;
    }

    private static Set findConfigs(ServiceLocator locator) {
        return locator.findAll("github", GitHubSettings.class);
    }

    @Nullable
    public static GitHubConfigRegistry findConfig(@NotNull GraphProvider repositoryProvider, @NotNull ServiceLocator locator) {
        return GitHubConfigRegistry.find(repositoryProvider.getRepositories(), findConfigs(locator), true);
    }

    @NotNull
    public static ControlPair createAccess(boolean allowedPrompt, @NotNull ServiceLocator locator, @NotNull GraphProvider repositoryProvider, @NotNull GitHubRepoId repoId, @NotNull DialogParent parent) throws OperationFailedException {
        final Set configs = findConfigs(locator);
        final GitHubConfigRegistry controller = GitHubConfigRegistry.find(repositoryProvider.getRepositories(), configs, true);
        if (controller == null) {
            throw new OperationFailedException("GitHub configuration could not be detected.");
        }

        ConfigEntry actEntry = null;
        // The loop does not break, so if several entries share the repo id, the last one is used.
        for (ConfigEntry current : controller.getEntries()) {
            if (current.getRepoId().equals(repoId)) {
                actEntry = current;
            }
        }
        if (actEntry == null) {
            throw new OperationFailedException("In-memory GitHub configuration seems to be outdated, please Refresh.");
        }
        actEntry = Assertions.requireNonNull(actEntry);

        final ExcludedRef entry = actEntry.getRef();
        final RemoteUri uri = entry.getUrl();
        // The second element of the pair is cast to GitHubSettings below, so findControl must
        // return a pair of that shape, or a ClassCastException follows.
        final ControlPair control = GitHubConfigRegistry.findControl(entry.getUrl(), configs, true);
        if (control == null) {
            throw new OperationFailedException("GitHub configuration for '" + uri + "' could not be detected.");
        }

        final GitHubSettings config = (GitHubSettings)control.second;
        final String accountName = config.getAccount();
        final SecretValue secret = config.getPassword();

        // Credentials count as present when an account name is set and the secret has either an
        // in-memory or a stored value.
        if (accountName == null || (!secret.hasValue() && !secret.hasStoredValue())) {
            throw new OperationFailedException("GitHub credentials are not yet configured.");
        }

        // With allowedPrompt false, the factory is created with a null parent instead of the
        // dialog parent.
        final ConnectionFactory popup = ConnectionFactory.create(allowedPrompt ? parent : null);
        final boolean unlocked = secret.unlock(popup);
        // A failed unlock surfaces as a GitException rather than an OperationFailedException.
        if (!unlocked) {
            throw new GitException();
        }

        final GitHubConfig oauthConfig = GitHubConfigRegistry.createOAuth(config, locator.getEventBus());
        final String secretValue = secret.getValue();
        final CredentialsPrompt password = new CredentialsPrompt(parent);
        final AccountProvider registry = new AccountProvider(locator.getRemotes(), parent);
        final ApiClient client = new ApiClient(oauthConfig, secretValue, password, locator.getSettingsHolder(), registry, locator.getNotifier(), parent);
        // The pair holds the RepositoryApi, bound to the entry's owner and name, as first and the
        // account name as second; execute casts first back to RepositoryApi.
        return new ControlPair(new RepositoryApi(new RepoId(actEntry.getRepoId().getOwner(), actEntry.getRepoId().getName()), client, config), accountName);
    }

    public void execute(@NotNull GraphProvider repositoryProvider, @NotNull GitHubRepoId repoId, @NotNull RepositoryClientEnvironment environment, @NotNull Output output, @NotNull OperationChangeListener changeListener, @NotNull RefreshListener refreshListener, @NotNull ProgressDisplay commitOptions, @NotNull ProgressMonitor monitor, @NotNull DialogParent dialogParent) throws IOException, OperationFailedException {
        // execute always passes true for allowedPrompt.
        final ControlPair control = createAccess(true, locator, repositoryProvider, repoId, dialogParent);

        addComment(repositoryProvider.getContext(), (RepositoryApi) control.first, environment, output, changeListener, refreshListener, commitOptions, monitor, dialogParent);
    }

    /**
     * Subclasses do the actual work with an API already bound to the repository selected by the
     * repo id.
     */
    protected abstract void addComment(@NotNull RootedRepository graph, @NotNull RepositoryApi api, @NotNull RepositoryClientEnvironment environment, @NotNull Output output, @NotNull OperationChangeListener changeListener, @NotNull RefreshListener refreshListener, @NotNull ProgressDisplay commitOptions2, @NotNull ProgressMonitor monitor, @NotNull DialogParent dialogParent) throws IOException, OperationFailedException;

    @Override
    public void run(@NotNull GraphProvider repositoryProvider, @NotNull RemoteRepo remoteRepo, @NotNull RepositoryClientEnvironment environment, @NotNull Output output, @NotNull OperationChangeListener changeListener, @NotNull RefreshListener refreshListener, @NotNull ProgressDisplay commitOptions, @NotNull ProgressMonitor monitor, @NotNull DialogParent dialogParent) throws IOException, OperationFailedException {
        // The cast assumes remoteRepo is a GitHubRepoId; any other RemoteRepo fails with a
        // ClassCastException.
        execute(repositoryProvider, (GitHubRepoId) remoteRepo, environment, output, changeListener, refreshListener, commitOptions, monitor, dialogParent);

    }
}
