/*
 * Opens a Bitbucket pull request in the browser. On each run it reads the repository's Bitbucket
 * configuration, derives the web address of the pull request's repository from the matching
 * remote, and appends "/pull-requests/" and the id. When no address can be derived, it shows an
 * error dialog instead.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens a Bitbucket pull request on the host of its remote, where it can be edited.
 */
final class BitbucketEditAction extends ActionBase {
    @NotNull
    private final BitbucketPullRequest pullRequest;
    @NotNull
    private final GraphProvider graph;
    @NotNull
    private final RepoView repoView;
    @NotNull
    private final ServiceLocator locator;

    BitbucketEditAction(@NotNull BitbucketPullRequest pullRequest, @NotNull GraphProvider graph, @NotNull RepoView repoView,
                        @NotNull CommentMode commentMode, @NotNull ServiceLocator locator) {
        super("Edit Pull Request...");
        this.pullRequest = pullRequest;
        this.graph = graph;
        this.repoView = repoView;
        this.locator = locator;
    }

    @Override
    protected void execute() {
        // The configuration is looked up at each run rather than at construction, so the current
        // remotes are used.
        final String url = BitbucketConfigurationFactory.getWebUrl(BitbucketConfigurationFactory.of(graph, locator), pullRequest.getRepository());
        if (url == null) {
            Dialogs.showError("sgBitbucketNoUrl", "Edit Pull Request",
                              "No remote of this repository points to " + pullRequest.getRepository().getFullName() + ".",
                              null, false, repoView.getDialogParent());
            return;
        }
        Browser.openUrl(url + "/pull-requests/" + pullRequest.getId());
    }
}
