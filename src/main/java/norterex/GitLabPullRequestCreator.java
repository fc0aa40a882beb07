/*
 * Plugs GitLab into the shared pull request flow of PullRequestCreator. resolveRepository and
 * collectTargets supply the hosted repositories and the single target the form offers.
 * createRequests opens the form and, once it is submitted, hands over an operation that posts the
 * merge request. The target's web URL comes from findWebUrl, which matches the project against the
 * remotes of the GitLab host configuration and joins the project's full name to the matching
 * account's root URL. Without a configuration or a matching remote, no target is offered.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates GitLab merge requests: the user picks the target branch and enters title and
 * description, and the merge request is posted through the GitLab API.
 */
final class GitLabPullRequestCreator extends PullRequestCreator {
    /**
     * The same locator is also passed to the superclass; it is kept here for findWebUrl and for
     * the operations queued in createRequests.
     */
    @NotNull
    private final ServiceLocator locator;

    GitLabPullRequestCreator(@NotNull CommentMode mode, @NotNull ServiceLocator locator, @NotNull RepoView view) {
        super(GitLabProviderInfo.INSTANCE, mode, locator, view);
        this.locator = locator;
    }

    @Override
    @Nullable
    protected HostedRepositories resolveRepository(@NotNull GraphProvider repo, @NotNull ServiceLocator serviceLocator) {
        final GitLabHostConfig config = GitLabHostConfigs.findConfiguration(repo, serviceLocator);
        // Without a GitLab host configuration for the repository, null is returned instead of its
        // repositories.
        return config != null ? config.getRepositories() : null;
    }

    @Override
    protected Set collectTargets(@NotNull ServiceLocator repoModel, @NotNull GraphProvider repo, @NotNull RemoteRepo currentRepo,
                                 @NotNull DialogParent dialogParent) {
        final RemoteUri url = findWebUrl(repo, currentRepo);
        // An empty set means the form has no target to offer.
        if (url == null) {
            return Collections.emptySet();
        }
        final RepositorySelection selection = new RepositoryInfo(currentRepo.getFullName(), url.getHost(false), url.toUrlString(false));
        // Exactly one target is returned: the current project itself, keyed by the URL of its
        // selection.
        return Collections.singleton(new TargetSet(currentRepo, selection.getUrl(), selection));
    }

    @Override
    protected void createRequests(@NotNull Set targets, @NotNull GitRef branch, @Nullable GitRef defaultBranch, @NotNull RemoteRepo sourceRepo,
                                  @NotNull RepositorySelection sel, @Nullable String message, @NotNull DialogParent dialogParent,
                                  RequestCallback callback) {
        PullRequestForm.open(GitLabProviderInfo.INSTANCE, targets, branch, defaultBranch, sourceRepo, message, false, locator, dialogParent, (target, title, body, draft) -> {
            // The target's repository is cast to GitLabProject; any other type fails here with a
            // ClassCastException.
            final GitLabProject targetProject = (GitLabProject) target.getRepository();
            final String targetBranch = target.getBranch().getNameWithoutRemote();
            // The API call is not made here: it is wrapped in an operation and handed to the
            // callback together with the source repository.
            callback.run(sourceRepo, new GitLabOperationBase(locator) {
                @Override
                protected void execute(@NotNull RootedRepository provider, @NotNull GitLabMergeRequests api, @NotNull RepositoryClientEnvironment environment,
                                       @NotNull Output statusBar, @NotNull OperationChangeListener changeListener, @NotNull RefreshListener refreshListener,
                                       @NotNull ProgressDisplay commitOptions, @NotNull ProgressMonitor progressMonitor, @NotNull DialogParent dialogParent) {
                    // Both branch names have their remote part stripped before the call.
                    api.createMergeRequest(targetProject, targetBranch, branch.getNameWithoutRemote(), title, body, null);
                }
            });
        });
    }

    /**
     * The project's page on the GitLab server the remote of the project points to.
     */
    @Nullable
    private RemoteUri findWebUrl(@NotNull GraphProvider repo, @NotNull RemoteRepo project) {
        final GitLabHostConfig config = GitLabHostConfigs.findConfiguration(repo, locator);
        if (config == null) {
            return null;
        }
        // These are all the GitLab accounts the locator knows; each remote URL below is matched
        // against them.
        final Set configs = locator.findAll("gitlab", GitLabConfig.class);
        for (HostedRepository repository : (List<HostedRepository>) config.getHost().getRepositories()) {
            // Only hosted repositories whose id equals the project are considered.
            if (!repository.getRepositoryId().equals(project)) {
                continue;
            }
            final ControlPair match = GitLabHost.findForUrl(repository.getRemote().getUrl(), configs, false);
            // A remote whose URL fits no account is skipped, so a later remote of the same project
            // may still match.
            if (match == null) {
                continue;
            }
            final GitLabConfig gitLabConfig = (GitLabConfig) match.second;
            RemoteUri root = gitLabConfig.getRootUrl();
            if (root == null) {
                // An account without a root URL falls back to the gitlab.com base URL for its
                // protocol.
                root = GitLabConnectionSettings.forGitLabCom(gitLabConfig.getProtocol()).getBaseUrl();
            }
            // For example, the full name "group/app" is resolved against the root to give root +
            // "group/app".
            return RemoteUri.resolve(root, RepoPath.fromRelative(project.getFullName()));
        }
        // Reached when no remote of the project matches any account.
        return null;
    }
}
