/*
 * Resolves which configured GitLab account serves a repository, builds a merge request client with
 * its loaded password, and runs a subclass operation with that client. run casts the repository to
 * GitLabProject and calls executeForConfiguration. That method calls createGitLabOperation
 * interactively and passes the client to the abstract execute. createGitLabOperation narrows in
 * steps: a host matching the provider's remote URLs, then the repository with the wanted id on
 * that host, then connection settings for that repository's URL, then account and password. The
 * static isConfigured and findConfiguration reuse only the host lookup and never touch
 * credentials.
 */
package norterex;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class GitLabOperationBase implements ApiCall {

    /**
     * Subclasses do their API work here. The client passed in was built by createGitLabOperation
     * for the repository id that run received.
     */
    protected abstract void execute(
            @NotNull RootedRepository provider,
            @NotNull GitLabMergeRequests api,
            @NotNull RepositoryClientEnvironment environment,
            @NotNull Output statusBar,
            @NotNull OperationChangeListener changeListener,
            @NotNull RefreshListener refreshListener,
            @NotNull ProgressDisplay commitOptions,
            @NotNull ProgressMonitor progressMonitor,
            @NotNull DialogParent dialogParent) throws OperationFailedException;

    /**
     * True when a GitLab configuration matches one of the provider's remote URLs. Unlike
     * findConfiguration and createGitLabOperation, it passes false as the last argument of
     * GitLabHost.find.
     */
    public static boolean isConfigured(@NotNull final GraphProvider provider, @NotNull final ServiceLocator settings) {
        if (provider == null) {
            throwNullArgument(0);
        }
        if (settings == null) {
            throwNullArgument(1);
        }
        Set<GitLabConfig> services = getConfigurations(settings);
        return GitLabHost.find(provider.getRemoteUrls(), services, false) != null;
    }

    private static Set<GitLabConfig> getConfigurations(final ServiceLocator settings) {
        // Every service registered under the "gitlab" id, typed as GitLabConfig.
        return settings.findAll("gitlab", GitLabConfig.class);
    }

    @Nullable
    public static GitLabHost findConfiguration(@NotNull final GraphProvider provider, @NotNull final ServiceLocator settings) {
        if (provider == null) {
            throwNullArgument(2);
        }
        if (settings == null) {
            throwNullArgument(3);
        }
        Set<GitLabConfig> gitLabConfigs = getConfigurations(settings);
        return GitLabHost.find(provider.getRemoteUrls(), gitLabConfigs, true);
    }

    /**
     * Returns a pair of the merge request client and the account name. It throws OperationFailedException
     * when the configuration, repository or credentials cannot be found, and CancelledException
     * when the password prompt is cancelled.
     */
    @NotNull
    @SneakyThrows(IOException.class)
    public static ControlPair createGitLabOperation(
            boolean interactive,
            @NotNull ServiceLocator settings,
            @NotNull final GraphProvider provider,
            @NotNull final GitLabProject repositoryId,
            @NotNull final DialogParent dialogParent) throws OperationFailedException {
        // Lombok's SneakyThrows lets an IOException from the calls below escape undeclared,
        // although the signature lists only OperationFailedException.
        if (settings == null) {
            throwNullArgument(4);
        }
        if (provider == null) {
            throwNullArgument(5);
        }
        if (repositoryId == null) {
            throwNullArgument(6);
        }
        if (dialogParent == null) {
            throwNullArgument(7);
        }
        // Step one finds the host among all GitLab configs by the provider's remote URLs; no match
        // is reported as an undetected configuration.
        final Set<GitLabConfig> configs = getConfigurations(settings);
        final GitLabHost config = GitLabHost.find(provider.getRemoteUrls(), configs, true);
        if (config == null) {
            throw new OperationFailedException("GitLab configuration could not be detected.");
        }
        HostedRepository gitLabProviderRepository = null;
        // The loop has no break, so if several repositories share the id, the last one wins. The
        // cast of the repository list is unchecked.
        for (HostedRepository repository : (List<HostedRepository>) config.getRepositories()) {
            if (repository.getRepositoryId().equals(repositoryId)) {
                gitLabProviderRepository = repository;
            }
        }
        if (gitLabProviderRepository == null) {
            throw new OperationFailedException("In-memory GitLab configuration seems to be outdated, please Refresh.");
        }
        gitLabProviderRepository = Assertions.notNull(gitLabProviderRepository);
        final ExcludedRef gitLabRepository = gitLabProviderRepository.getRemote();
        final RemoteUri rootUrl = gitLabRepository.getUrl();
        // A second lookup, by the repository's own remote URL, picks the connection settings.
        // Their second element is the GitLabConfig holding the account and password.
        final ControlPair connectionSettings = GitLabHost.findForUrl(gitLabRepository.getUrl(), configs, true);
        if (connectionSettings == null) {
            throw new OperationFailedException("GitLab configuration for '" + rootUrl + "' could not be detected.");
        }
        final GitLabConfig service = (GitLabConfig) connectionSettings.second;
        final String account = service.getAccount();
        final SecretValue password = service.getPassword();
        // Fails before any prompt when the account is missing or the password is neither set nor
        // stored, so an incomplete configuration never opens a dialog.
        if (account == null || (!password.isStored() && !password.isSet())) {
            throw new OperationFailedException("GitLab credentials are not yet configured.");
        }
        // With interactive false the prompt gets a null parent. A false result from load means the
        // prompt was cancelled and becomes CancelledException rather than
        // OperationFailedException.
        if (!password.load(SecretPrompt.forParent(interactive ? dialogParent : null))) {
            throw new CancelledException();
        }
        GitLabConnectionSettings connection = GitLabHost.createConnection(service, settings.getEventBus());
        String credential = password.getValue();
        DialogCredentialSource remotes = new DialogCredentialSource(settings.getRemotes(), dialogParent);
        GitLabConnection api = new GitLabConnection(connection, credential, settings.getSettingsHolder(), remotes, settings.getNotifier(), dialogParent);
        // The first element is the client bound to the repository id and the chosen config, the
        // second the account name; executeForConfiguration casts the first back to
        // GitLabMergeRequests.
        return new ControlPair(new GitLabMergeRequests(gitLabProviderRepository.getRepositoryId(), api, service), account);
    }

    /**
     * Shared source of configs, event bus, remotes, settings holder and notifier for
     * createGitLabOperation.
     */
    private final ServiceLocator settings;

    protected GitLabOperationBase(final ServiceLocator settings) {
        this.settings = settings;
    }

    public void executeForConfiguration(
            @NotNull final GraphProvider provider,
            @NotNull final GitLabProject repositoryId,
            @NotNull final RepositoryClientEnvironment environment,
            @NotNull final Output statusBar,
            @NotNull final OperationChangeListener changeListener,
            @NotNull final RefreshListener refreshListener,
            @NotNull final ProgressDisplay commitOptions,
            @NotNull final ProgressMonitor progressMonitor,
            @NotNull final DialogParent dialogParent) throws OperationFailedException {
        if (provider == null) {
            throwNullArgument(8);
        }
        if (repositoryId == null) {
            throwNullArgument(9);
        }
        if (environment == null) {
            throwNullArgument(10);
        }
        if (statusBar == null) {
            throwNullArgument(11);
        }
        if (changeListener == null) {
            throwNullArgument(12);
        }
        if (refreshListener == null) {
            throwNullArgument(13);
        }
        if (commitOptions == null) {
            throwNullArgument(14);
        }
        if (progressMonitor == null) {
            throwNullArgument(15);
        }
        if (dialogParent == null) {
            throwNullArgument(16);
        }
        // Always interactive here, so a password that is stored but not loaded may prompt with
        // dialogParent as parent.
        final ControlPair result = createGitLabOperation(
                true,
                settings, provider, repositoryId, dialogParent);
        // The subclass receives the provider's repository and the client, not the GraphProvider
        // itself.
        execute(
                provider.getRepository(), (GitLabMergeRequests) result.first, environment,
                statusBar, changeListener, refreshListener,
                commitOptions, progressMonitor, dialogParent);
    }

    @Override
    public void run(
            @NotNull final GraphProvider provider,
            @NotNull final RemoteRepo repository,
            @NotNull final RepositoryClientEnvironment environment,
            @NotNull final Output statusBar,
            @NotNull final OperationChangeListener changeListener,
            @NotNull final RefreshListener refreshListener,
            @NotNull final ProgressDisplay commitOptions,
            @NotNull final ProgressMonitor progressMonitor,
            @NotNull final DialogParent dialogParent) throws OperationFailedException {
        // The cast throws ClassCastException when the repository is not a GitLabProject.
        executeForConfiguration(provider, (GitLabProject) repository, environment, statusBar, changeListener, refreshListener, commitOptions, progressMonitor, dialogParent);
    }

    /*
     * Compiled code handling
     */
    private static void throwNullArgument(final int i) {
        // Indices are unique across the class, and each maps to the argument's position in its own
        // method. For example, 16 (dialogParent of executeForConfiguration) gives "8". Index 5
        // (provider in createGitLabOperation) gives "2", because interactive is argument 0.
        final Object[] objArr = new Object[1];
        switch (i) {
            case 16:
                objArr[0] = "8";
                break;
            case 15:
                objArr[0] = "7";
                break;
            case 14:
                objArr[0] = "6";
                break;
            case 13:
                objArr[0] = "5";
                break;
            case 12:
                objArr[0] = "4";
                break;
            case 11:
                objArr[0] = "3";
                break;
            case 10:
                objArr[0] = "2";
                break;
            case 9:
            case 4:
            case 3:
            case 1:
                objArr[0] = "1";
                break;
            case 7:
                objArr[0] = "4";
                break;
            case 6:
                objArr[0] = "3";
                break;
            case 5:
                objArr[0] = "2";
                break;
            default:
                objArr[0] = "0";
                break;
        }
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", objArr));
    }
}
