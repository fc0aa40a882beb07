/*
 * Base for Bitbucket Server actions. run casts the remote repository and calls perform, which
 * builds an authenticated StashClient with createClient and hands it to the subclass's applyTo.
 * Configs come from the ServiceLocator, keeping only those with a root URL, and StashDetection
 * matches them against the graph's remote URLs. The static helpers let callers check for a
 * matching config, or get the detection result, without building a client.
 */
package norterex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class StashOperation implements ApiCall {

    /**
     * Locator read on each perform to load configs and to supply the event bus, remotes, settings
     * holder and notifier for the connection.
     */
    private final ServiceLocator settings;

    protected abstract void applyTo(@NotNull RootedRepository repository7, @NotNull StashClient client,
                                    @NotNull RepositoryClientEnvironment environment, @NotNull Output output,
                                    @NotNull OperationChangeListener changeListener, @NotNull RefreshListener refreshListener,
                                    @NotNull ProgressDisplay commitOptions, @NotNull ProgressMonitor progressMonitor,
                                    @NotNull DialogParent dialogParent) throws OperationFailedException;

    public static boolean hasMatchingConfig(@NotNull GraphProvider graph, @NotNull ServiceLocator settings) {
        // Only whether detection returns a result matters; the flag passed is false here but true
        // in findMatchingConfig and createClient.
        return StashDetection.detect(graph.getRemoteUrls(), loadStashConfigs(settings), false) != null;
    }

    /**
     * Copies into a new HashSet so entries can be removed while iterating; configs without a root
     * URL are dropped, so detection never sees one.
     */
    private static Set loadStashConfigs(ServiceLocator settings) {
        Set params = new HashSet(settings.findAll("stash", StashConfig.class));
        for (Iterator i = params.iterator(); i.hasNext(); ) {
            StashConfig stashConfig = (StashConfig) i.next();
            if (stashConfig.getRootUrlOrNull() == null) i.remove();
        }
        return params;
    }

    @Nullable
    public static StashDetection findMatchingConfig(@NotNull GraphProvider graph, @NotNull ServiceLocator settings) {
        return StashDetection.detect(graph.getRemoteUrls(), loadStashConfigs(settings), true);
    }

    @NotNull
    public static ControlPair createClient(boolean doLogin, @NotNull ServiceLocator settings,
                                  @NotNull GraphProvider graph, @NotNull StashRepository repository,
                                  @NotNull DialogParent dialogParent) throws OperationFailedException {
        Set params = loadStashConfigs(settings);
        StashDetection data = StashDetection.detect(graph.getRemoteUrls(), params, true);
        if (data == null) {
            throw new OperationFailedException("Bitbucket Server configuration could not be detected.");
        }
        DetectionResult detectionResult = null;
        List<DetectionResult> matches = data.getResults();
        // The loop does not break, so if several results match, the last one whose repository
        // equals the requested one wins.
        for (DetectionResult match : matches) {
            if (match.getRepository().equals(repository)) {
                detectionResult = match;
            }
        }
        // With no exact match the first result is used; for example, two detected remotes and a
        // repository matching neither gives index 0. An empty list means the stored detection is
        // stale.
        if (detectionResult == null) {
            if (matches.size() > 0) {
                detectionResult = data.getResults().get(0);
            } else {
                throw new OperationFailedException("In-memory Bitbucket Server configuration seems to be outdated, please Refresh.");
            }
        }
        ExcludedRef ref = Assertions.notNull(detectionResult).getRef();
        RemoteUri rootUrl = ref.getUrl();
        // Looks the config up again by the chosen ref's URL, so credentials come from the config
        // for that server.
        ControlPair domainEntry = StashDetection.findConfig(ref.getUrl(), params, true);
        if (domainEntry != null) {
            StashConfig config = (StashConfig) domainEntry.second;
            String account = config.getAccount();
            SecretValue password = config.getPassword();
            // Credentials count when an account is set and the password is either stored or held
            // in memory; otherwise the user is told to configure them.
            if (account != null && (password.isStored() || password.hasValue())) {
		    // The dialog parent is passed on only when doLogin is true, and null otherwise; a
		    // false result from unlock aborts with GitException.
		    if (!password.unlock(ConnectionFactory.create(doLogin ? dialogParent : null))) {
                    throw new GitException();
                }
                StashContext context = StashDetection.createContext(config, settings.getEventBus());
                // The password value is read only after unlock has succeeded.
                String credentials = password.getValue();
                final PasswordProvider logExtension = new PasswordProvider(settings.getRemotes(), dialogParent);
                // The pair holds the client first and the account name second; perform uses only
                // the client.
                return new ControlPair(
                    new StashClient(repository, new StashConnection(context, account, credentials, settings.getSettingsHolder(), logExtension, settings.getNotifier(), dialogParent)),
                    account
                );
            } else {
                throw new OperationFailedException("Bitbucket Server credentials for '" + rootUrl + "' are not yet configured.");
            }
        } else {
            throw new OperationFailedException("Bitbucket Server configuration for '" + rootUrl + "' could not be detected.");
        }
    }

    protected StashOperation(@NotNull ServiceLocator settings) {
        this.settings = settings;
    }

    public void perform(@NotNull GraphProvider graph, @NotNull StashRepository repository,
                 @NotNull RepositoryClientEnvironment environment,
                 @NotNull Output output, @NotNull OperationChangeListener changeListener,
                 @NotNull RefreshListener refreshListener,
                 @NotNull ProgressDisplay commitOptions,
                 @NotNull ProgressMonitor progressMonitor,
                 @NotNull DialogParent dialogParent)
            throws OperationFailedException {
        // doLogin is true here, so unlock receives the dialog parent.
        ControlPair clientEntry = createClient(true, settings, graph, repository, dialogParent);
        // The client is built for the StashRepository, while applyTo gets the graph's own
        // repository.
        applyTo(graph.getRepository(), (StashClient) clientEntry.first, environment, output,
                changeListener, refreshListener, commitOptions, progressMonitor, dialogParent);
    }

    @Override
    public void run(@NotNull GraphProvider graph, @NotNull RemoteRepo repository,
                    @NotNull RepositoryClientEnvironment environment,
                    @NotNull Output output, @NotNull OperationChangeListener changeListener,
                    @NotNull RefreshListener refreshListener,
                    @NotNull ProgressDisplay commitOptions,
                    @NotNull ProgressMonitor progressMonitor,
                    @NotNull DialogParent dialogParent)
            throws OperationFailedException {
        // The cast requires every remote passed to run to be a StashRepository.
        perform(graph, (StashRepository) repository, environment, output,
                changeListener, refreshListener, commitOptions, progressMonitor, dialogParent);
    }
}
