package norterex;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;

/**
 * Collects the review comments of the given pull requests, up to a limit; comments of other pull
 * requests are skipped.
 */
final class PullCommentCollector extends JsonConsumer {
    private final RepositoryApi owner;
    private final int limit;
    /** The pull requests by number. */
    private final Map prMap;
    private final List comments;

    PullCommentCollector(@NotNull RepositoryApi owner, int limit, @NotNull Map prMap, @NotNull List comments) {
        this.owner = owner;
        this.limit = limit;
        this.prMap = prMap;
        this.comments = comments;
    }

    @Override
    public void accept(@NotNull JSONObject object) throws IOException {
        if (comments.size() >= limit) {
            throw new PageLimitException();
        }
        // The pull request's number is the last segment of its API URL, e.g. ".../pulls/12".
        final String pullUrl = (String) JsonUtils.requiredValue(object, "pull_request_url", String.class);
        final long number;
        try {
            number = Long.parseLong(pullUrl.substring(pullUrl.lastIndexOf('/') + 1));
        } catch (NumberFormatException e) {
            throw new IOException("Unexpected pull request URL '" + pullUrl + "'.", e);
        }
        final PullRequest pullRequest = (PullRequest) prMap.get(number);
        if (pullRequest == null) {
            return;
        }
        final long id = (Long) JsonUtils.requiredValue(object, "id", Long.class);
        final CommitId commit = ShaUtils.parseShaIO((String) JsonUtils.requiredValue(object, "commit_id", String.class));
        final Date date = owner.parseDate((String) JsonUtils.requiredValue(object, "created_at", String.class));
        final String user = (String) JsonUtils.requiredValue(object, "user/login", String.class);
        final String body = (String) JsonUtils.requiredValue(object, "body", String.class);
        final RepoPath path = RepoPath.fromRelative((String) JsonUtils.requiredValue(object, "path", String.class));
        // The line of the file, counted from 1; none once the line is gone from the diff.
        final Long line = (Long) JsonUtils.optionalValue(object, "line", Long.class);
        comments.add(new PullReviewComment(owner.getRepo(), id, commit, date, user, body, pullRequest, path,
                                           line != null ? Integer.valueOf(line.intValue() - 1) : null,
                                           (Long) JsonUtils.optionalValue(object, "in_reply_to_id", Long.class)));
    }
}
