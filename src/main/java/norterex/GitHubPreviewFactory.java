/*
 * Creates GitHub pull requests for the repository view by specializing PullRequestCreator to the
 * GitHub provider. resolveRepository finds the GitHub remotes of a graph, and collectTargets
 * offers the current remote itself as the target. createRequests opens the request form and, for
 * each submission, hands the callback a GitHub action that posts the request through the API. The
 * locator given to the constructor is kept and reused by both the form and that action.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates GitHub pull requests: the user picks the target branch and enters title and
 * description, and the request is posted through the GitHub API.
 */
final class GitHubPreviewFactory extends PullRequestCreator {
    private final ServiceLocator locator;

    GitHubPreviewFactory(@NotNull CommentMode mode, @NotNull ServiceLocator locator, @NotNull RepoView view) {
        super(GitHubProviderInfo.INSTANCE, mode, locator, view);
        this.locator = locator;
    }

    @Override
    @Nullable
    protected HostedRepositories resolveRepository(@NotNull GraphProvider repo, @NotNull ServiceLocator serviceLocator) {
        final GitHubRepository config = GitHubRepository.find(repo, serviceLocator);
        // Null when no remote of the repository is a configured GitHub repository, so the caller
        // gets no hosted repositories.
        return config != null ? config.getRepositories() : null;
    }

    /**
     * The repository itself is the target; its branches are read from the local remote refs.
     */
    @Override
    protected Set collectTargets(@NotNull ServiceLocator repoModel, @NotNull GraphProvider repo, @NotNull RemoteRepo currentRepo,
                                 @NotNull DialogParent dialogParent) {
        final RepositorySelection selection = new RepositoryInfo(currentRepo.getFullName(), "github.com",
                                                                  "https://github.com/" + currentRepo.getFullName());
        // A singleton set, so exactly one target is offered per call.
        return Collections.singleton(new TargetSet(currentRepo, selection.getUrl(), selection));
    }

    @Override
    protected void createRequests(@NotNull Set targets, @NotNull GitRef branch, @Nullable GitRef defaultBranch, @NotNull RemoteRepo sourceRepo,
                                  @NotNull RepositorySelection sel, @Nullable String message, @NotNull DialogParent dialogParent,
                                  RequestCallback callback) {
        PullRequestForm.open(GitHubProviderInfo.INSTANCE, targets, branch, defaultBranch, sourceRepo, message, true, locator, dialogParent, (target, title, body, asDraft) -> {
            final RemoteRepo targetRepo = target.getRepository();
            // Both branches are passed by name without their remote part, the target's branch
            // first and the source branch second.
            final String upstreamBranch = target.getBranch().getNameWithoutRemote();
            final String featureBranch = branch.getNameWithoutRemote();
            callback.run(targetRepo, new GitHubActionBase(locator) {
                @Override
                protected void addComment(@NotNull RootedRepository graph, @NotNull RepositoryApi api, @NotNull RepositoryClientEnvironment environment,
                                          @NotNull Output output, @NotNull OperationChangeListener changeListener, @NotNull RefreshListener refreshListener,
                                          @NotNull ProgressDisplay commitOptions2, @NotNull ProgressMonitor monitor, @NotNull DialogParent parent) {
                    // The target remote's owner and name pick the repository, so the request is
                    // opened there rather than in the source repository; asDraft comes from the
                    // form.
                    api.createPullRequest(new RepoId(targetRepo.getOwner(), targetRepo.getName()), upstreamBranch, featureBranch, title, body, asDraft);
                }
            });
        });
    }
}
