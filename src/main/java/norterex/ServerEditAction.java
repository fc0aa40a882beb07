/*
 * Builds the pull request's web page from the repository's web address, found through the server
 * configuration that matches the graph, and opens it in the browser; when no web address is known,
 * it shows an error instead.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens a Bitbucket Server pull request on the server, where it can be edited.
 */
final class ServerEditAction extends ActionBase {
    @NotNull
    private final StashPullRequest pullRequest;
    @NotNull
    private final GraphProvider graph;
    @NotNull
    private final RepoView repoView;
    @NotNull
    private final ServiceLocator locator;

    ServerEditAction(@NotNull StashPullRequest pullRequest, @NotNull GraphProvider graph, @NotNull RepoView repoView,
                     @NotNull CommentMode commentMode, @NotNull ServiceLocator locator) {
        super("Edit Pull Request...");
        this.pullRequest = pullRequest;
        this.graph = graph;
        this.repoView = repoView;
        this.locator = locator;
    }

    @Override
    protected void execute() {
        final String url = ServerRepository.getWebUrl(StashOperation.findMatchingConfig(graph, locator), pullRequest.getRepository());
        // getWebUrl gives null when no configuration matches, when the remote's scheme is not
        // HTTP, or when its address has no scm segment.
        if (url == null) {
            Dialogs.showError("sgBitbucketServerNoUrl", "Edit Pull Request",
                              "The Bitbucket Server address of " + pullRequest.getRepository().getFullName() + " is not known.",
                              "Only remotes with an HTTP address show where the server is.", false, repoView.getDialogParent());
            return;
        }
        // For example, key 7 opens the web address followed by /pull-requests/7.
        Browser.openUrl(url + "/pull-requests/" + pullRequest.getKey());
    }
}
