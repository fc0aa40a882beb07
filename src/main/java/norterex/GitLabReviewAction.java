/*
 * onRun asks the user for confirmation and, on OK only, queues a task on the file tree. That task
 * builds GitLab API access for the link's project and calls acceptMergeRequest. The head commit is
 * read from ref when the user confirms, not when the action is built.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Accepts a merge request on the GitLab server, after the user confirmed it. The merge is done for
 * the head commit the merge request has locally, so the server refuses it when newer commits
 * arrived in the meantime.
 */
final class GitLabReviewAction extends ActionBase {
    private final GitLabReviewLink mergeRequest;
    private final BranchNumberParser ref;
    private final GraphProvider graph;
    private final RepoView repoView;
    private final ServiceLocator locator;

    GitLabReviewAction(@NotNull GitLabReviewLink mergeRequest, @NotNull BranchNumberParser ref, @NotNull GraphProvider graph,
                       @NotNull RepoView repoView, @NotNull CommentMode commentMode, @NotNull ServiceLocator locator) {
        super("Accept Merge Request...");
        this.mergeRequest = mergeRequest;
        this.ref = ref;
        this.graph = graph;
        this.repoView = repoView;
        this.locator = locator;
    }

    @Override
    protected void onRun() {
        // This request is read once: its title appears in the prompt, and the same object is the
        // one accepted.
        final MergeRequest request = mergeRequest.getMergeRequest();
        final ConfirmDialog dialog = new ConfirmDialog("sgGitLabAcceptMergeRequest", "Accept Merge Request",
                                                       "Do you want to accept the merge request on GitLab?",
                                                       "The merge request '" + request.getTitle() + "' will be merged into its target branch on the server.",
                                                       "Accept", false, repoView.getDialogParent());
        dialog.open(option -> {
            // Any answer other than OK, including closing the dialog, does nothing.
            if (option != ConfirmDialog.OK) {
                return;
            }
            // Only the head commit name is set in the version; its other two parts stay null.
            final MergeRequestVersion version = new MergeRequestVersion(null, ref.getHeadCommit().getName(), null);
            repoView.getFileTree().runTask((ExecuteCallback) (clientFactory, options, monitor, parent) -> {
                // The first element of the returned pair is used as the merge request API; the
                // task yields no result, so it returns null.
                final ControlPair access = GitLabOperationBase.createGitLabOperation(true, locator, graph, (GitLabProject) mergeRequest.getRepository(), parent);
                ((GitLabMergeRequests) access.first).acceptMergeRequest(request, version, null);
                return null;
            });
        });
    }
}
