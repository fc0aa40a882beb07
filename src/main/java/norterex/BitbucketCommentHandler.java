/*
 * Builds the comment operations of the Bitbucket provider as deferred API calls. Each public
 * factory method only picks the HTTP method, the resource path and the JSON body. It hands them to
 * call(), which returns an ApiCall lambda, so nothing touches the network until that call is run.
 * When it runs, the API root setting is checked first, then a still-valid token is looked up for
 * the repository the call runs with, and only then is the request sent.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * Comment operations of the Bitbucket provider. They go to the Bitbucket REST API (version 2.0)
 * at the address set as "bitbucket.apiUrl"; without it they fail with a message saying so.
 */
final class BitbucketCommentHandler implements CommentOperations {
    /**
     * Read inside each call's lambda rather than at creation, so a change to the setting applies
     * to calls that were built earlier.
     */
    static final String API_URL_KEY = "bitbucket.apiUrl";

    /**
     * Used only by getToken to find the Bitbucket configuration; the locator parameters of the
     * factory methods are separate and are not kept.
     */
    @NotNull
    private final ServiceLocator locator;
    BitbucketCommentHandler(@NotNull ServiceLocator locator, @NotNull BitbucketHosting hosting) {
        this.locator = locator;
    }

    @NotNull
    @Override
    public ApiCall createPullRequestTask(@NotNull ReviewLink pullRequest, @Nullable String text, @NotNull GraphProvider graph,
                                         @NotNull CommentMode commentMode, @NotNull ServiceLocator locator, @NotNull DialogParent parent) {
        // The cast throws a ClassCastException while the task is being created if the link is not
        // a Bitbucket pull request. For id 42 the request is a POST to pullrequests/42/comments
        // with {"content":{"raw":text}}.
        final long id = ((BitbucketPullRequest) pullRequest).getId();
        return call("POST", "pullrequests/" + id + "/comments", content(text, null));
    }

    @NotNull
    @Override
    public ApiCall createPullRequestEditTask(@NotNull ReviewLink pullRequest, @Nullable String text, @NotNull GraphProvider graph,
                                             @NotNull CommentMode commentMode, @NotNull ServiceLocator locator, @NotNull DialogParent parent) {
        // Edits the pull request's description rather than a comment; a null text clears the
        // description to an empty string.
        final long id = ((BitbucketPullRequest) pullRequest).getId();
        final JSONObject body = new JSONObject();
        body.put("description", text != null ? text : "");
        return call("PUT", "pullrequests/" + id, body);
    }

    /** Deletes the comment. */
    @NotNull
    @Override
    public ApiCall createSimpleAction(@NotNull CommentData comment, @NotNull GraphProvider graph, @NotNull RemoteRepo repository,
                                      @NotNull CommentMode commentMode, @NotNull DialogParent parent) {
        // Sends no body, so call() skips writing output and only sets the method and headers.
        return call("DELETE", commentPath((BitbucketComment) comment), null);
    }

    /** Bitbucket comments have no tasks. */
    @NotNull
    @Override
    public ApiCall createUnsupportedAction(@NotNull CommentData comment, @NotNull String text, @NotNull GraphProvider graph,
                                           @NotNull RemoteRepo repository, @NotNull CommentMode commentMode, @NotNull DialogParent parent) {
        // The failure comes only when the returned call is run, so creating the action itself
        // always succeeds.
        return (graph1, repository1, environment, output, changeListener, refreshListener, commitOptions, monitor, dialogParent) -> {
            throw new OperationFailedException("Bitbucket does not support tasks on comments.");
        };
    }

    /** Replies to the comment. */
    @NotNull
    @Override
    public ApiCall createCommentAction(@NotNull CommentData comment, @NotNull String text, @NotNull GraphProvider graph,
                                       @NotNull RemoteRepo repository, @NotNull CommentMode commentMode, @NotNull DialogParent parent) {
        final BitbucketComment parentComment = (BitbucketComment) comment;
        // A pull request id of 0 marks a comment on a commit, so the reply goes to that commit's
        // comments; either way the body carries the parent's id.
        final String path = parentComment.getPullRequestId() != 0
                ? "pullrequests/" + parentComment.getPullRequestId() + "/comments"
                : "commit/" + parentComment.getCommitId().getHash() + "/comments";
        return call("POST", path, content(text, parentComment));
    }

    /** Comments on a line of a file of the commit. */
    @NotNull
    @Override
    public ApiCall createCommitTask(@NotNull CommitId commit, @NotNull CommitLocation location, @NotNull String text,
                                    @NotNull GraphProvider graph, @NotNull RemoteRepo repository, @NotNull ServiceLocator locator,
                                    @NotNull CommentMode commentMode, @NotNull DialogParent parent) {
        // The plain content body is built first and the inline position is added to it; no parent
        // is set.
        final JSONObject body = content(text, null);
        final JSONObject inline = new JSONObject();
        inline.put("path", location.getPath().getPath());
        // Bitbucket counts lines from 1.
        inline.put("to", location.getLineNumber() + 1);
        body.put("inline", inline);
        return call("POST", "commit/" + commit.getHash() + "/comments", body);
    }

    /**
     * The access token that the Bitbucket account of the repository's remote obtained at login,
     * while it is still valid.
     */
    @NotNull
    private String getToken(@NotNull GraphProvider graph, @NotNull RemoteRepo repository) {
        // A null configuration, or no matching remote with valid credentials, ends in the
        // exception below.
        final BitbucketConfiguration config = BitbucketConfigurationFactory.of(graph, locator);
        if (config != null) {
            for (HostingRemoteConfig remote : config.getRemoteConfigs()) {
                // Only entries whose remote equals the target repository and whose settings are
                // Bitbucket settings are considered; the loop keeps looking past expired ones.
                if (!remote.getRemote().equals(repository) || !(remote.getConfig() instanceof BitbucketSettings)) {
                    continue;
                }
                final NamedTimestamp credentials = ((BitbucketSettings) remote.getConfig()).getCredentials();
                // The timestamp is compared as an expiry in epoch milliseconds; missing or expired
                // credentials do not stop the search.
                if (credentials != null && credentials.getTimestamp() > System.currentTimeMillis()) {
                    // The name held with the timestamp is what goes into the Bearer header.
                    return credentials.getName();
                }
            }
        }
        throw new OperationFailedException("Not logged in to Bitbucket for " + repository.getOwner() + "/" + repository.getName() + "; log in to the account again.");
    }

    @NotNull
    private static String commentPath(@NotNull BitbucketComment comment) {
        // Comment 15 on pull request 7 gives "pullrequests/7/comments/15"; with pull request id 0
        // it gives "commit/<hash>/comments/15".
        final String owner = comment.getPullRequestId() != 0
                ? "pullrequests/" + comment.getPullRequestId()
                : "commit/" + comment.getCommitId().getHash();
        return owner + "/comments/" + comment.getCommentId();
    }

    @NotNull
    private static JSONObject content(@Nullable String text, @Nullable BitbucketComment parent) {
        // Produces {"content":{"raw":text}}, plus "parent":{"id":n} for a reply; a null text
        // becomes an empty string.
        final JSONObject content = new JSONObject();
        content.put("raw", text != null ? text : "");
        final JSONObject body = new JSONObject();
        body.put("content", content);
        if (parent != null) {
            final JSONObject parentId = new JSONObject();
            parentId.put("id", parent.getCommentId());
            body.put("parent", parentId);
        }
        return body;
    }

    /**
     * A call of the repository's resource at the path (relative to
     * "repositories/{owner}/{slug}/").
     */
    @NotNull
    private ApiCall call(@NotNull String method, @NotNull String path, @Nullable JSONObject body) {
        // The URL and token come from the graph and repository given when the call runs, not from
        // those passed to the factory method.
        return (graph, repository, environment, output, changeListener, refreshListener, commitOptions, monitor, dialogParent) -> {
            final String root = Settings.getString(API_URL_KEY);
            // Checked before the token lookup, so a missing address is reported even when the user
            // is also not logged in.
            if (root == null || root.isEmpty()) {
                throw new OperationFailedException("The address of the Bitbucket API is not configured (setting '" + API_URL_KEY + "').");
            }
            final String token = getToken(graph, repository);
            // A trailing slash is added only when missing, so "R" and "R/" both give
            // "R/2.0/repositories/owner/name/" followed by the path.
            final URL url = new URL((root.endsWith("/") ? root : root + "/") + "2.0/repositories/"
                                    + repository.getOwner() + "/" + repository.getName() + "/" + path);
            // Logs the method and URL only; the token travels in a header and is not part of the
            // URL.
            ApiCall.LOG.info(method + " " + url);
            final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setRequestMethod(method);
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestProperty("Authorization", "Bearer " + token);
                if (body != null) {
                    // Output mode must be switched on before getOutputStream, and the body is
                    // written before the response code is read.
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                // For a call without a body this is the point at which the request is sent. Any
                // status outside 200 to 299, for example 404, becomes an IOException that names
                // the method and the URL.
                final int status = connection.getResponseCode();
                if (status < 200 || status >= 300) {
                    throw new IOException("Bitbucket answered " + status + " " + connection.getResponseMessage() + " for " + method + " " + url + ".");
                }
            } finally {
                // Runs on success and failure alike, so a rejected request still releases the
                // connection.
                connection.disconnect();
            }
        };
    }
}
