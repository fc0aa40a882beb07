/*
 * Turns each JSON object of a comment listing into a SimpleComment and appends it to the caller's
 * list. It ends the listing by throwing PageLimitException once that list holds limit entries.
 */
package norterex;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;

/**
 * Collects the commit comments of a repository listing, up to a limit.
 */
final class CommentCollector extends JsonConsumer {
    private final RepositoryApi owner;
    private final int limit;
    private final List comments;

    CommentCollector(@NotNull RepositoryApi owner, int limit, @NotNull List comments) {
        this.owner = owner;
        this.limit = limit;
        this.comments = comments;
    }

    @Override
    public void accept(@NotNull JSONObject object) throws IOException {
        // The check runs before adding, so the list ends at exactly limit entries. Entries already
        // in the list count toward the limit, and a limit of 0 stops at the first object.
        if (comments.size() >= limit) {
            throw new PageLimitException();
        }
        final long id = (Long) JsonUtils.requiredValue(object, "id", Long.class);
        final CommitId commit = ShaUtils.parseShaIO((String) JsonUtils.requiredValue(object, "commit_id", String.class));
        // The date is parsed by owner, so its date format applies.
        final Date date = owner.parseDate((String) JsonUtils.requiredValue(object, "created_at", String.class));
        final String user = (String) JsonUtils.requiredValue(object, "user/login", String.class);
        final String body = (String) JsonUtils.requiredValue(object, "body", String.class);
        comments.add(new SimpleComment(owner.getRepo(), id, commit, date, user, body));
    }
}
