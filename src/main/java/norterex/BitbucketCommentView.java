/*
 * Loads Bitbucket pull requests and their comments into the comment index. For each Bitbucket
 * remote configuration, execute lists the remote's pull requests and turns each one into a pull
 * request link through toEndpoint. It then lists that pull request's comments and converts them
 * through toComment, using a per-pull-request map so that replies can find comments read earlier.
 * toFilter lets abbreviated commit ids through until the commit is actually needed, and execute
 * catches that failure to skip only that pull request's comments. All results are handed to the
 * index at the end: first the selection of pull requests, then the comments.
 */
package norterex;

import java.io.IOException;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Collection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * The comments task of the Bitbucket provider: reads the open pull requests of the repository's
 * Bitbucket remotes and their comments into the Bitbucket comment index.
 */
final class BitbucketCommentView extends CommentTask implements HostingDataTask {
    /**
     * Receives the warning for each pull request whose comments are skipped because its source
     * commit cannot be resolved.
     */
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.hosting.bitbucket");

    BitbucketCommentView(@NotNull BitbucketCommentIndex model, boolean showBranch, @Nullable Set comments,
                         @NotNull ExtendedClientEnvironmentFactory clientFactory, @NotNull CommentModeSettings mode,
                         @NotNull ServiceLocator locator, @NotNull DialogParent dialogParent) {
        super(model, showBranch, comments, clientFactory, mode, locator, dialogParent);
    }

    /**
     * Reads the open pull requests (with the merged and declined ones too with Show Closed) of each
     * Bitbucket remote, as the account the remote is matched with, and hands them to the index as
     * its review threads. A pull request whose source
     * repository is one of the remotes as well is linked both ways, so it is also shown at that
     * branch. Then the comments of the pull requests are read into the index, each at its pull
     * request's source commit.
     */
    @Override
    public void execute(@NotNull Output output, @NotNull ProgressMonitor monitor) throws MissingCredentialsException {
        // The repository's own remotes decide below whether a pull request is linked in one
        // direction or both.
        final Collection<RemoteRepo> remotes = HostedRepositories.getRemotes(source.getRepo());
        // With no configuration the loop runs over an empty list, so the index still gets an empty
        // selection and empty comments.
        final BitbucketConfiguration config = BitbucketConfigurationFactory.of(source.getConnection(), locator);
        final Set<ReviewLink> pullRequests = new HashSet<>();
        // add returns false for a remote already seen, so only the first configuration of each
        // remote is read.
        final Set<RemoteRepo> read = new HashSet<>();
        final List<BitbucketComment> comments = new ArrayList<>();
        // Filled per pull request, so a remote without any listed pull request gets no account
        // entry.
        final Map<RepositoryId, String> accounts = new HashMap<>();
        for (HostingRemoteConfig remoteConfig : config != null ? config.getRemoteConfigs() : Collections.<HostingRemoteConfig>emptyList()) {
            // Cancellation is checked once per remote configuration, not inside the pull request
            // or comment loops.
            MissingCredentialsException.checkCancelled(monitor);
            if (!(remoteConfig.getRemote() instanceof RepositoryId) || !(remoteConfig.getConfig() instanceof BitbucketSettings)
                || !read.add(remoteConfig.getRemote())) {
                continue;
            }
            final RepositoryId remote = (RepositoryId) remoteConfig.getRemote();
            final BitbucketSettings account = (BitbucketSettings) remoteConfig.getConfig();
            // A client is built per remote with that remote's own account and a prompt for
            // secrets.
            final BitbucketClient client = new BitbucketClient(BitbucketAccounts.buildRemote(account), account, locator.getSettingsHolder(),
                                                               new SecretPrompt(locator.getRemotes(), dialogParent), locator.getFingerprints(),
                                                               dialogParent);
            try {
                // Show Closed adds the merged and declined states as repeated state parameters
                // next to OPEN.
                for (JSONObject json : client.getAll("repositories/" + remote.getOwnerName() + "/" + remote.getRepoSlug() + "/pullrequests?state=OPEN" + (commentMode.isShowClosed() ? "&state=MERGED&state=DECLINED" : ""))) {
                    final ProviderAnchor endpoint = toEndpoint(remote, json);
                    // inout when the pull request's source repository is one of this repository's
                    // remotes, otherwise in only.
                    final LinkDirection direction = remotes.contains(endpoint.getRepository().getRemote()) ? LinkDirection.inout : LinkDirection.in;
                    // The pull request is recorded before its head is resolved, so it stays in the
                    // selection even if its comments are skipped.
                    pullRequests.add(new BitbucketPullRequest(remote, direction, endpoint));
                    final long id = ((Number) JsonUtils.readRequired(json, "id", Number.class)).longValue();
                    final CommitId head;
                    try {
                        // Resolves the source commit filter built by toFilter; an abbreviated hash
                        // throws here.
                        head = endpoint.getRepository().getExtra().get();
                    } catch (GitException e) {
                        LOG.warn("Comments of pull request #" + id + " of " + remote + " not read: " + e.getMessage());
                        // Skips only this pull request's comments and its account entry; the other
                        // pull requests are still read.
                        continue;
                    }
                    // Parents are looked up only among comments of the same pull request, so the
                    // map is fresh for each one.
                    final Map<Long, BitbucketComment> byId = new HashMap<>();
                    for (JSONObject comment : client.getAll("repositories/" + remote.getOwnerName() + "/" + remote.getRepoSlug() + "/pullrequests/" + id + "/comments")) {
                        // The comment is converted before being stored, so a comment cannot be its
                        // own parent, and a reply finds its parent only if the API listed the
                        // parent first.
                        final BitbucketComment read1 = toComment(remote, id, head, comment, byId);
                        byId.put(read1.getCommentId(), read1);
                        comments.add(read1);
                    }
                    accounts.put(remote, TextUtils.notNull(account.getAccount()));
                }
            } catch (IOException e) {
                // A read failure on any remote aborts the whole task, and nothing is handed to the
                // index.
                throw new WrappedException(e.getMessage(), e);
            }
        }
        // The selection is set before the comments are loaded.
        source.setSelection(pullRequests, source.isShowDrafts(), clientFactory);
        try {
            source.load(comments, accounts, true, commentMode.isShowClosed(), clientFactory);
        } catch (OperationFailedException e) {
            throw new WrappedException(e.getMessage(), e);
        }
    }

    /**
     * The comment the API describes: one on a line of a file ("inline") belongs to the thread its
     * first comment starts, the others are on the pull request's commit; a reply has the comment
     * it answers ("parent") among those read before.
     */
    @NotNull
    static BitbucketComment toComment(@NotNull RepositoryId remote, long pullRequestId, @NotNull CommitId commit, @NotNull JSONObject json,
                                              @NotNull Map<Long, BitbucketComment> byId) throws IOException {
        // id and created_on are required; a missing body or author becomes an empty string.
        final long id = ((Number) JsonUtils.readRequired(json, "id", Number.class)).longValue();
        final String body = TextUtils.notNull((String) JsonUtils.readOptional(json, "content/raw", String.class));
        final String author = TextUtils.notNull((String) JsonUtils.readOptional(json, "user/display_name", String.class));
        final Date date = parseDate((String) JsonUtils.readRequired(json, "created_on", String.class));
        final Number parentId = (Number) JsonUtils.readOptional(json, "parent/id", Number.class);
        // A parent id not found among the earlier comments leaves the reply without a parent.
        final BitbucketComment parent = parentId != null ? byId.get(parentId.longValue()) : null;
        final String path = (String) JsonUtils.readOptional(json, "inline/path", String.class);
        // Without an inline path the comment is placed on the pull request's source commit as a
        // commit comment.
        if (path == null) {
            return new BitbucketCommitComment(new RepoTag(remote, id), commit, date, author, body, remote, parent, id, pullRequestId);
        }
        final Number line = (Number) JsonUtils.readOptional(json, "inline/to", Number.class);
        // A reply inherits the thread id of a thread-comment parent; otherwise the comment starts
        // its own thread. For example, inline 10, then 11 replying to 10, then 12 replying to 11
        // all get thread 10.
        final long threadId = parent instanceof BitbucketThreadComment ? ((BitbucketThreadComment) parent).getThreadId() : id;
        // A parent is kept only if it is itself a thread comment. "to" is converted from 1-based
        // to 0-based, so 5 becomes 4, and a missing "to" gives -1.
        return new BitbucketThreadComment(new RepoTag(remote, id), commit, date, author, body, remote,
                                          parent instanceof BitbucketThreadComment ? parent : null, id, pullRequestId, threadId,
                                          new ReviewThread(RepoPath.fromRelative(path), line != null ? line.intValue() - 1 : -1, false));
    }

    /**
     * The pull request the API describes with the JSON object (see
     * https://developer.atlassian.com/cloud/bitbucket/rest/api-group-pullrequests/).
     */
    @NotNull
    private static ProviderAnchor toEndpoint(@NotNull RepositoryId remote, @NotNull JSONObject json) throws IOException {
        final long id = ((Number) JsonUtils.readRequired(json, "id", Number.class)).longValue();
        final String title = (String) JsonUtils.readRequired(json, "title", String.class);
        final String description = TextUtils.notNull((String) JsonUtils.readOptional(json, "description", String.class));
        final String author = TextUtils.notNull((String) JsonUtils.readOptional(json, "author/display_name", String.class));
        final Date updated = parseDate((String) JsonUtils.readRequired(json, "updated_on", String.class));

        // The source's full name is split at its first slash, so "team/repo" gives owner "team"
        // and name "repo".
        final String sourceName = (String) JsonUtils.readOptional(json, "source/repository/full_name", String.class);
        final int slash = sourceName != null ? sourceName.indexOf('/') : -1;
        // A missing name, one without a slash or one starting with a slash falls back to the
        // target remote.
        final RepositoryId sourceRepository = slash > 0 ? new RepositoryId(sourceName.substring(0, slash), sourceName.substring(slash + 1)) : remote;
        // The same branch serves as both branch names of the source spec.
        final GitRef sourceBranch = GitRef.branch((String) JsonUtils.readRequired(json, "source/branch/name", String.class));
        final ExtendedRemoteSpec sourceSpec = new ExtendedRemoteSpec(sourceRepository, webUrls(json, "source/repository/links/html/href"),
                                                                     sourceBranch, sourceBranch,
                                                                     toFilter((String) JsonUtils.readRequired(json, "source/commit/hash", String.class)));
        final GitRef targetBranch = GitRef.branch((String) JsonUtils.readRequired(json, "destination/branch/name", String.class));
        final PullRequestRef targetSpec = new PullRequestRef(remote, webUrls(json, "destination/repository/links/html/href"), targetBranch, targetBranch,
                                                             toFilter((String) JsonUtils.readRequired(json, "destination/commit/hash", String.class)));
        // The anchor is keyed by the target remote and the pull request id, so pull requests from
        // different remotes do not collide.
        return new PullRequestComment(new RepoTag(remote, id), targetSpec, sourceSpec, updated, title, author, description, null);
    }

    /** The repository's web address, which Bitbucket also serves its https clones at. */
    @Nullable
    private static RemoteUrls webUrls(@NotNull JSONObject json, @NotNull String path) throws IOException {
        // A missing link yields null instead of an error.
        final String href = (String) JsonUtils.readOptional(json, path, String.class);
        return href != null ? RemoteUrls.parse(href) : null;
    }

    /**
     * The filter of the commit the API names: Bitbucket gives full ids in some answers and
     * abbreviated ones in others.
     */
    @NotNull
    private static CommitFilter toFilter(@NotNull String hash) {
        // A full id is parsed right away; anything else defers its failure to get(), which execute
        // catches.
        if (ShaUtils.isSha(hash)) {
            return new ValueHolder(ShaUtils.parseSha(hash));
        }
        return new PathPrefixFilter(hash) {
            @NotNull
            @Override
            public CommitId get() throws GitException {
                throw new GitException("Bitbucket named the commit only by the abbreviated id " + hash + ".");
            }
        };
    }

    @NotNull
    private static Date parseDate(@NotNull String text) throws IOException {
        // Expects ISO-8601 text with an offset; text without an offset throws
        // DateTimeParseException, which is turned into an IOException.
        try {
            return Date.from(OffsetDateTime.parse(text).toInstant());
        } catch (DateTimeParseException e) {
            throw new IOException("Could not parse date '" + text + "'.", e);
        }
    }
}
