package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The reading task of the GitHub provider: reads the pull requests of the repository's GitHub
 * remotes into the GitHub source.
 */
final class GitHubCommentTask extends CommentTask implements HostingDataTask {
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.hosting.github");

    GitHubCommentTask(@NotNull GitHubSource source, boolean showBranch, @Nullable Set comments,
                      @NotNull ExtendedClientEnvironmentFactory clientFactory, @NotNull CommentModeSettings mode,
                      @NotNull ServiceLocator locator, @NotNull DialogParent dialogParent) {
        super(source, showBranch, comments, clientFactory, mode, locator, dialogParent);
    }

    /**
     * Whether commits can be commented on even without a pull request review thread.
     */
    static boolean isAlwaysEnabled() {
        return Settings.getBoolean("github.comments.alwaysEnabled", false);
    }

    /**
     * Reads the open pull requests of each GitHub remote and hands them to the source as its review
     * threads. Every pull request targets the remote it was read from; one whose branch lies in one
     * of the remotes as well is linked both ways, so it is also shown at that branch. Then the
     * comments of the remotes (on commits, on the pull requests and in their reviews) are read into
     * the source.
     * With Show Closed Pull Requests on, the closed ones are read too.
     */
    @Override
    public void execute(@NotNull Output output, @NotNull ProgressMonitor monitor) throws MissingCredentialsException {
        final Collection<RemoteRepo> remotes = HostedRepositories.getRemotes(source.getRepo());
        final Set<ReviewLink> pullRequests = new HashSet<>();
        final List<Comment> comments = new ArrayList<>();
        final Map<RemoteRepo, String> accounts = new HashMap<>();
        final int commentLimit = Settings.getInt("github.comments.limit", 0, Integer.MAX_VALUE, 100);
        for (RemoteRepo remote : remotes) {
            MissingCredentialsException.checkCancelled(monitor);
            if (!(remote instanceof GitHubRepoId)) {
                continue;
            }
            final PagedResult read;
            try {
                final ControlPair access = GitHubActionBase.createAccess(false, locator, source.getConnection(), (GitHubRepoId) remote, dialogParent);
                final RepositoryApi api = (RepositoryApi) access.first;
                read = api.listPullRequests(Settings.getInt("github.pullRequests.limit", 1, Integer.MAX_VALUE, 100), commentMode.isShowClosed(), null);
                accounts.put(remote, (String) access.second);
                if (commentLimit > 0) {
                    comments.addAll((List<Comment>) api.listComments(commentLimit).getItems());
                    for (PullRequest pullRequest : (List<PullRequest>) read.getItems()) {
                        comments.addAll(api.listPullRequestComments(pullRequest, commentLimit));
                    }
                    if (!read.getItems().isEmpty()) {
                        comments.addAll(api.listAllPullComments(read.getItems(), commentLimit));
                    }
                }
            } catch (IOException | OperationFailedException e) {
                throw new WrappedException(e.getMessage(), e);
            }
            if (read.isTruncated()) {
                LOG.warn("Not all pull requests of " + remote + " have been read.");
            }
            for (PullRequest pullRequest : (List<PullRequest>) read.getItems()) {
                final LinkDirection direction = remotes.contains(pullRequest.getHead().getRemote()) ? LinkDirection.inout : LinkDirection.in;
                pullRequests.add(new GitHubReviewLink((GitHubRepoId) remote, direction, pullRequest));
            }
        }
        source.setSelection(pullRequests, source.isShowDrafts(), clientFactory);
        try {
            source.load(comments, accounts, commentLimit > 0, commentMode.isShowClosed(), clientFactory);
        } catch (OperationFailedException e) {
            throw new WrappedException(e.getMessage(), e);
        }
    }
}
