/*
 * Merges a GitHub pull request from a menu entry. onRun asks for confirmation and, only on OK,
 * runs a task in the file tree that opens API access for the link's repository and sends the
 * merge. The link, graph, view and locator are kept from construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Merges a GitHub pull request on the server after the user has confirmed. Draft pull requests
 * cannot be merged, so the provider offers this action only for the others.
 */
final class GitHubReviewAction extends ActionBase {
    private final GitHubReviewLink pullRequest;
    private final GraphProvider graph;
    private final RepoView repoView;
    private final ServiceLocator locator;

    GitHubReviewAction(@NotNull GitHubReviewLink pullRequest, @NotNull GraphProvider graph, @NotNull RepoView repoView,
                       @NotNull CommentMode commentMode, @NotNull ServiceLocator locator) {
        super("Merge Pull Request...");
        this.pullRequest = pullRequest;
        this.graph = graph;
        this.repoView = repoView;
        this.locator = locator;
    }

    @Override
    protected void onRun() {
        // Cast once, before the dialog, so the title can appear in the message and the same
        // request object is merged later.
        final PullRequest request = (PullRequest) pullRequest.getEndpoint();
        final ConfirmDialog dialog = new ConfirmDialog("sgGitHubMergePullRequest", "Merge Pull Request",
                                                       "Do you want to merge the pull request on GitHub?",
                                                       "The pull request '" + request.getTitle() + "' will be merged into its base branch on the server.",
                                                       "Merge", false, repoView.getDialogParent());
        dialog.open(option -> {
            // Any option other than OK ends here, and no merge is sent.
            if (option != ConfirmDialog.OK) {
                return;
            }
            repoView.getFileTree().runTask((ExecuteCallback) (clientFactory, options, monitor, parent) -> {
                // The link's repository must be a GitHubRepoId, and the first element of the
                // returned pair is used as the RepositoryApi.
                final ControlPair access = GitHubActionBase.createAccess(true, locator, graph, (GitHubRepoId) pullRequest.getRepository(), parent);
                ((RepositoryApi) access.first).mergePullRequest(request, null);
                // The task produces no result.
                return null;
            });
        });
    }
}
