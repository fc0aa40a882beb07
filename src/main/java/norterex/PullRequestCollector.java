package norterex;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * Collects the open pull requests of a repository listing (and the closed ones, where asked), up to
 * a limit, and tells the listener about each one as it is read.
 */
final class PullRequestCollector extends JsonConsumer {
    private final RepositoryApi owner;
    private final int limit;
    private final boolean closed;
    private final List pullRequests;
    @Nullable
    private final PullRequestListener listener;

    PullRequestCollector(@NotNull RepositoryApi owner, int limit, boolean closed, @NotNull List pullRequests,
                         @Nullable PullRequestListener listener) {
        this.owner = owner;
        this.limit = limit;
        this.closed = closed;
        this.pullRequests = pullRequests;
        this.listener = listener;
    }

    @Override
    public void accept(@NotNull JSONObject object) throws IOException {
        if (pullRequests.size() >= limit) {
            throw new PageLimitException();
        }
        // Closed pull requests (unless asked for) and those without user or head repository parse
        // to null.
        final PullRequest pullRequest = owner.parsePullRequest(object, closed);
        if (pullRequest == null) {
            return;
        }
        pullRequests.add(pullRequest);
        if (listener != null) {
            listener.notifyPullRequestsRead(Collections.singletonList(pullRequest));
        }
    }
}
