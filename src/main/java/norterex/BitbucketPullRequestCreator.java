/*
 * Creates Bitbucket pull requests. The only target offered is the current repository at its
 * derived web address. A form collects the title and body, and each submitted form schedules a
 * task through the callback. That task finds the Bitbucket account configured for the target
 * remote and posts a JSON pull request, with source and destination branch names, to the
 * repository's pullrequests endpoint.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * Creates Bitbucket pull requests: the user picks the target branch and enters title and
 * description, and the pull request is posted through the Bitbucket API as the repository's
 * account.
 */
final class BitbucketPullRequestCreator extends PullRequestCreator {
    @NotNull
    private final ServiceLocator locator;

    BitbucketPullRequestCreator(@NotNull CommentMode mode, @NotNull ServiceLocator locator, @NotNull RepoView view) {
        super(BitbucketProvider.INFO, mode, locator, view);
        this.locator = locator;
    }

    @Override
    @Nullable
    protected HostedRepositories resolveRepository(@NotNull GraphProvider repo, @NotNull ServiceLocator serviceLocator) {
        // A null configuration means no remote matches a configured account, so there are no
        // hosted repositories.
        final BitbucketConfiguration config = BitbucketConfigurationFactory.of(repo, serviceLocator);
        return config != null ? config.getRepositories() : null;
    }

    /**
     * The repository itself is the target; there is none when its web address is not known.
     */
    @Override
    protected Set collectTargets(@NotNull ServiceLocator repoModel, @NotNull GraphProvider repo, @NotNull RemoteRepo currentRepo,
                                 @NotNull DialogParent dialogParent) {
        final String url = BitbucketConfigurationFactory.getWebUrl(BitbucketConfigurationFactory.of(repo, locator), currentRepo);
        if (url == null) {
            return Collections.emptySet();
        }
        final RepositorySelection selection = new RepositoryInfo(currentRepo.getFullName(), RemoteUri.parse(url).getHost(), url);
        return Collections.singleton(new TargetSet(currentRepo, selection.getUrl(), selection));
    }

    @Override
    protected void createRequests(@NotNull Set targets, @NotNull GitRef branch, @Nullable GitRef defaultBranch, @NotNull RemoteRepo sourceRepo,
                                  @NotNull RepositorySelection sel, @Nullable String message, @NotNull DialogParent dialogParent,
                                  RequestCallback callback) {
        PullRequestForm.open(BitbucketProvider.INFO, targets, branch, defaultBranch, sourceRepo, message, false, locator, dialogParent, (target, title, body, draft) -> {
            final RepositoryId targetRepo = (RepositoryId) target.getRepository();
            final String targetBranch = target.getBranch().getNameWithoutRemote();
            // Inside the task, the configuration is read again from the graph the task receives,
            // so the account is resolved when the task runs, not when the form was filled in.
            callback.run(sourceRepo, (graph, repository, environment, output, changeListener, refreshListener, commitOptions, monitor, parent) -> {
                final BitbucketConfiguration config = BitbucketConfigurationFactory.of(graph, locator);
                BitbucketSettings account = null;
                // Every remote that points to the target repository is checked; when several of
                // them carry Bitbucket settings, the last one wins.
                for (HostingRemoteConfig remoteConfig : config != null ? config.getRemoteConfigs() : Collections.<HostingRemoteConfig>emptyList()) {
                    if (remoteConfig.getRemote().equals(targetRepo) && remoteConfig.getConfig() instanceof BitbucketSettings) {
                        account = (BitbucketSettings) remoteConfig.getConfig();
                    }
                }
                if (account == null) {
                    // Throwing here fails the task before any request is built or sent.
                    throw new OperationFailedException("Bitbucket credentials are not yet configured.");
                }
                final JSONObject request = new JSONObject();
                request.put("title", title);
                // A null body leaves description out of the request instead of sending a null
                // value.
                if (body != null) {
                    request.put("description", body);
                }
                // getNameWithoutRemote drops the remote part of the local branch name, so only the
                // plain branch name is sent.
                request.put("source", branchOf(branch.getNameWithoutRemote()));
                request.put("destination", branchOf(targetBranch));
                new BitbucketClient(BitbucketAccounts.buildRemote(account), account, locator.getSettingsHolder(), new SecretPrompt(locator.getRemotes(), parent),
                                    locator.getFingerprints(), parent)
                        .post("repositories/" + targetRepo.getOwnerName() + "/" + targetRepo.getRepoSlug() + "/pullrequests", request);
            });
        });
    }

    @NotNull
    private static JSONObject branchOf(@NotNull String name) {
        // Wraps a name as {"branch":{"name":name}}; for example, main gives
        // {"branch":{"name":"main"}}. The same shape is used for both source and destination.
        final JSONObject branch = new JSONObject();
        branch.put("name", name);
        final JSONObject ref = new JSONObject();
        ref.put("branch", branch);
        return ref;
    }
}
