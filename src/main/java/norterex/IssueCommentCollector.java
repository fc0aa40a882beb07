/*
 * Turns each JSON comment object handed to accept into an IssueComment and adds it to the list
 * supplied by the caller, so results build up in that shared list across calls. Every comment is
 * tied to the pull request's head commit, not to anything in the JSON.
 */
package norterex;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;

/**
 * Collects the conversation comments of one pull request, up to a limit.
 */
final class IssueCommentCollector extends JsonConsumer {
    private final RepositoryApi owner;
    private final int limit;
    private final PullRequest pullRequest;
    private final List comments;

    IssueCommentCollector(@NotNull RepositoryApi owner, int limit, @NotNull PullRequest pullRequest, @NotNull List comments) {
        this.owner = owner;
        this.limit = limit;
        this.pullRequest = pullRequest;
        this.comments = comments;
    }

    @Override
    public void accept(@NotNull JSONObject object) throws IOException {
        // Checked before parsing, so with limit 2 the third object throws PageLimitException and
        // the list keeps two comments. A limit of 0 throws on the first object.
        if (comments.size() >= limit) {
            throw new PageLimitException();
        }
        final long id = (Long) JsonUtils.requiredValue(object, "id", Long.class);
        final Date date = owner.parseDate((String) JsonUtils.requiredValue(object, "created_at", String.class));
        final String user = (String) JsonUtils.requiredValue(object, "user/login", String.class);
        final String body = (String) JsonUtils.requiredValue(object, "body", String.class);
        final CommitId head;
        try {
            head = pullRequest.getHead().getExtra().get();
        } catch (GitException e) {
            throw new IOException(e);
        }
        comments.add(new IssueComment(owner.getRepo(), id, head, date, user, body, pullRequest));
    }
}
