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
 * The reading task of the GitLab provider: reads the merge requests of the repository's GitLab
 * remotes into the GitLab source.
 */
final class GitLabHostingTask extends CommentTask implements HostingDataTask {
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.hosting.gitlab");

    GitLabHostingTask(@NotNull GitLabCommentTree source, boolean showBranch, @Nullable Set comments,
                      @NotNull ExtendedClientEnvironmentFactory clientFactory, @NotNull CommentModeSettings mode,
                      @NotNull ServiceLocator locator, @NotNull DialogParent dialogParent) {
        super(source, showBranch, comments, clientFactory, mode, locator, dialogParent);
    }

    /**
     * Reads the open merge requests of each GitLab remote and hands them to the source as its
     * review threads. Every merge request targets the project it was read from; one whose source
     * branch lies in one of the remotes as well is linked both ways, so it is also shown at that
     * branch. Then the notes of the merge requests' discussions are read into the source, each at
     * its merge request's source commit.
     * With Show Closed Pull Requests on, the closed ones are read too.
     */
    @Override
    public void execute(@NotNull Output output, @NotNull ProgressMonitor monitor) throws MissingCredentialsException {
        final Collection<RemoteRepo> remotes = HostedRepositories.getRemotes(source.getRepo());
        final Set<ReviewLink> mergeRequests = new HashSet<>();
        final List<MergeRequestNote> notes = new ArrayList<>();
        final Map<RemoteRepo, String> accounts = new HashMap<>();
        final int commentLimit = Settings.getInt("gitlab.comments.limit", 0, Integer.MAX_VALUE, 100);
        for (RemoteRepo remote : remotes) {
            MissingCredentialsException.checkCancelled(monitor);
            if (!(remote instanceof GitLabProject)) {
                continue;
            }
            final MergeRequestPage read;
            try {
                final ControlPair access = GitLabOperationBase.createGitLabOperation(false, locator, source.getConnection(), (GitLabProject) remote, dialogParent);
                final GitLabMergeRequests api = (GitLabMergeRequests) access.first;
                read = api.listOpenMergeRequests(Settings.getInt("gitlab.mergeRequests.limit", 1, Integer.MAX_VALUE, 100), commentMode.isShowClosed(), null);
                accounts.put(remote, (String) access.second);
                for (MergeRequest request : commentLimit > 0 ? read.getMergeRequests() : new ArrayList<MergeRequest>()) {
                    for (MergeRequestDiscussion discussion : api.listDiscussions(request, request.getSourceSpec().getExtra().get(), commentLimit)) {
                        notes.addAll(discussion.getNotes());
                    }
                }
            } catch (IOException | OperationFailedException | RemoteApiException e) {
                throw new WrappedException(e.getMessage(), e);
            }
            if (read.hasMore()) {
                LOG.warn("Not all merge requests of " + remote + " have been read.");
            }
            for (MergeRequest request : read.getMergeRequests()) {
                final ProviderAnchor endpoint = new PullRequestComment(request.getTag(), request.getTargetSpec(), request.getSourceSpec(), request.getUpdatedAt(),
                        request.getTitle(), request.getAuthor(), request.getDescription(), null) {
                    @Override
                    public String getUrl() {
                        return request.getWebUrl();
                    }
                };
                final LinkDirection direction = remotes.contains(request.getSourceSpec().getRemote()) ? LinkDirection.inout : LinkDirection.in;
                mergeRequests.add(new GitLabReviewLink((GitLabProject) remote, direction, endpoint, request));
            }
        }
        source.setSelection(mergeRequests, source.isShowDrafts(), clientFactory);
        try {
            source.load(notes, accounts, commentLimit > 0, commentMode.isShowClosed(), clientFactory);
        } catch (OperationFailedException e) {
            throw new WrappedException(e.getMessage(), e);
        }
    }
}
