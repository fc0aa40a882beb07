package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The comments task of the Bitbucket Server provider: reads the open pull requests of the
 * repository's Bitbucket Server remotes and their comments into the server's comment model.
 */
final class CommentThreadsPanel extends CommentTask implements HostingDataTask {
    CommentThreadsPanel(@NotNull BitbucketServerCommentModel model, boolean showBranch, @Nullable Set comments,
                        @NotNull ExtendedClientEnvironmentFactory clientFactory, @NotNull CommentModeSettings mode,
                        @NotNull ServiceLocator locator, @NotNull DialogParent dialogParent) {
        super(model, showBranch, comments, clientFactory, mode, locator, dialogParent);
    }

    /**
     * Reads the open pull requests (all of them with Show Closed) of each Bitbucket Server remote
     * and hands them to the model as its review threads. A pull request whose source repository is one of the remotes as well is
     * linked both ways, so it is also shown at that branch. Then the comments of the pull requests
     * are read into the model, each at its pull request's source commit.
     */
    @Override
    public void execute(@NotNull Output output, @NotNull ProgressMonitor monitor) throws MissingCredentialsException {
        final Collection<RemoteRepo> remotes = HostedRepositories.getRemotes(source.getRepo());
        final Set<ReviewLink> pullRequests = new HashSet<>();
        final List<ServerComment> comments = new ArrayList<>();
        final Map<String, String> accounts = new HashMap<>();
        for (RemoteRepo remote : remotes) {
            MissingCredentialsException.checkCancelled(monitor);
            if (!(remote instanceof StashRepository)) {
                continue;
            }
            try {
                final ControlPair access = StashOperation.createClient(false, locator, source.getConnection(), (StashRepository) remote, dialogParent);
                final StashClient client = (StashClient) access.first;
                for (JSONObject json : client.listPullRequests(commentMode.isShowClosed())) {
                    final ProviderAnchor endpoint = toEndpoint((StashRepository) remote, json);
                    final LinkDirection direction = remotes.contains(endpoint.getRepository().getRemote()) ? LinkDirection.inout : LinkDirection.in;
                    pullRequests.add(new StashPullRequest((StashRepository) remote, direction, endpoint));
                    final long id = ((Number) JsonUtils.readRequired(json, "id", Number.class)).longValue();
                    final CommitId head = ShaUtils.parseShaIO((String) JsonUtils.readRequired(json, "fromRef/latestCommit", String.class));
                    for (JSONObject comment : client.listComments(id)) {
                        addComment((StashRepository) remote, id, head, comment, null, null, (String) access.second, comments, accounts);
                    }
                }
            } catch (IOException | OperationFailedException e) {
                throw new WrappedException(e.getMessage(), e);
            }
        }
        source.setSelection(pullRequests, source.isShowDrafts(), clientFactory);
        try {
            source.load(comments, accounts, true, commentMode.isShowClosed(), clientFactory);
        } catch (OperationFailedException e) {
            throw new WrappedException(e.getMessage(), e);
        }
    }

    /**
     * Adds the comment and its replies ("comments"). A comment anchored on a line of a file starts
     * a review thread, which its replies belong to; the others are comments on the pull request's
     * commit. The name of the thread (or of the pull request) is the key of the account.
     */
    static void addComment(@NotNull StashRepository remote, long pullRequestId, @NotNull CommitId commit, @NotNull JSONObject json,
                                   @Nullable ServerComment parent, @Nullable ReviewThread thread, @NotNull String account,
                                   @NotNull List<ServerComment> comments, @NotNull Map<String, String> accounts) throws IOException {
        final long id = ((Number) JsonUtils.readRequired(json, "id", Number.class)).longValue();
        final String text = (String) JsonUtils.readRequired(json, "text", String.class);
        final String author = TextUtils.notNull((String) JsonUtils.readOptional(json, "author/displayName", String.class));
        final Date date = new Date(((Number) JsonUtils.readRequired(json, "createdDate", Number.class)).longValue());
        final JSONObject anchor = (JSONObject) JsonUtils.readOptional(json, "anchor", JSONObject.class);
        if (thread == null && anchor != null && anchor.get("path") instanceof String) {
            final Object line = anchor.get("line");
            thread = new ReviewThread(RepoPath.fromRelative((String) anchor.get("path")), line instanceof Number ? ((Number) line).intValue() - 1 : -1, false);
        }
        final String refName = thread == null ? "pull-requests/" + pullRequestId
                : parent != null ? parent.getRefName() : "pull-requests/" + pullRequestId + "/threads/" + id;
        accounts.put(refName, account);
        final ComparableName ref = new ComparableName(refName, remote);
        final ServerComment comment = thread != null
                ? new ServerReplyComment(new RepoTag(remote, id), commit, date, author, text, ref, parent, thread)
                : new ServerRootComment(new RepoTag(remote, id), commit, date, author, text, ref);
        comments.add(comment);
        final JSONArray replies = (JSONArray) JsonUtils.readOptional(json, "comments", JSONArray.class);
        for (Object reply : replies != null ? replies : new JSONArray()) {
            if (reply instanceof JSONObject) {
                addComment(remote, pullRequestId, commit, (JSONObject) reply, thread != null ? comment : null, thread, account, comments, accounts);
            }
        }
    }

    /**
     * The pull request the server describes with the JSON object: its id, title, author, last
     * update and the branches ("fromRef", "toRef") it goes from and to.
     */
    @NotNull
    private static ProviderAnchor toEndpoint(@NotNull StashRepository remote, @NotNull JSONObject json) throws IOException {
        final long id = ((Number) JsonUtils.readRequired(json, "id", Number.class)).longValue();
        final String title = (String) JsonUtils.readRequired(json, "title", String.class);
        final String description = TextUtils.notNull((String) JsonUtils.readOptional(json, "description", String.class));
        final String author = TextUtils.notNull((String) JsonUtils.readOptional(json, "author/user/displayName", String.class));
        final Date updated = new Date(((Number) JsonUtils.readRequired(json, "updatedDate", Number.class)).longValue());

        final String sourceProject = (String) JsonUtils.readOptional(json, "fromRef/repository/project/key", String.class);
        final String sourceSlug = (String) JsonUtils.readOptional(json, "fromRef/repository/slug", String.class);
        final StashRepository sourceRepository = sourceProject != null && sourceSlug != null ? new StashRepository(sourceProject, sourceSlug) : remote;
        final GitRef sourceBranch = GitRef.branch((String) JsonUtils.readRequired(json, "fromRef/displayId", String.class));
        final ExtendedRemoteSpec sourceSpec = new ExtendedRemoteSpec(sourceRepository, cloneUrls(json, "fromRef"), sourceBranch, sourceBranch,
                new ValueHolder(ShaUtils.parseShaIO((String) JsonUtils.readRequired(json, "fromRef/latestCommit", String.class))));
        final GitRef targetBranch = GitRef.branch((String) JsonUtils.readRequired(json, "toRef/displayId", String.class));
        final PullRequestRef targetSpec = new PullRequestRef(remote, cloneUrls(json, "toRef"), targetBranch, targetBranch,
                new ValueHolder(ShaUtils.parseShaIO((String) JsonUtils.readRequired(json, "toRef/latestCommit", String.class))));
        return new PullRequestComment(new RepoTag(remote, id), targetSpec, sourceSpec, updated, title, author, description, null);
    }

    /** The clone addresses of the ref's repository; null when the server names none. */
    @Nullable
    private static RemoteUrls cloneUrls(@NotNull JSONObject json, @NotNull String ref) throws IOException {
        final JSONArray clone = (JSONArray) JsonUtils.readOptional(json, ref + "/repository/links/clone", JSONArray.class);
        if (clone == null) {
            return null;
        }
        final List<String> urls = new ArrayList<>();
        for (Object link : clone) {
            if (link instanceof JSONObject && ((JSONObject) link).get("href") instanceof String) {
                urls.add((String) ((JSONObject) link).get("href"));
            }
        }
        return urls.isEmpty() ? null : RemoteUrls.parse(urls.toArray(new String[0]));
    }
}
