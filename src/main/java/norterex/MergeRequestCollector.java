/*
 * Collects merge requests from a paged JSON listing into a list it shares with its caller, adding
 * to it in place. The limit sets both the page size and when collecting stops, the owner's parser
 * turns each item into a request or skips it, and the optional listener is told after every
 * addition.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * Parses the streamed merge requests into the list; once it holds the wanted number, a further
 * item stops the paging. The listener sees the list after each added merge request.
 */
final class MergeRequestCollector extends JsonItemHandler {

    @NotNull
    private final GitLabMergeRequests owner;
    private final int limit;
    private final boolean closed;
    @NotNull
    private final Map<Integer, ControlPair<GitLabProject, RemoteUrls>> projects;
    @NotNull
    private final List<MergeRequest> requests;
    @Nullable
    private final MergeRequestsReadListener listener;

    MergeRequestCollector(@NotNull GitLabMergeRequests owner, int limit, boolean closed, @NotNull Map<Integer, ControlPair<GitLabProject, RemoteUrls>> projects,
                          @NotNull List<MergeRequest> requests, @Nullable MergeRequestsReadListener listener) {
        this.owner = owner;
        this.limit = limit;
        this.closed = closed;
        this.projects = projects;
        this.requests = requests;
        this.listener = listener;
    }

    @Override
    public int getPageSize() {
        // Clamped to 1..100: a limit of 250 asks for pages of 100, 20 for pages of 20, and 0 or
        // less for pages of 1.
        return Math.max(1, Math.min(limit, 100));
    }

    @Override
    public void onItem(@NotNull JSONObject item) throws java.io.IOException {
        // The check runs before parsing, so paging stops only when an item arrives after the list
        // is full. With limit 2, items one and two are added and the third throws.
        if (requests.size() >= limit) {
            throw new PaginationStoppedException();
        }
        final MergeRequest request = owner.parseMergeRequest(item, projects, closed);
        // A skipped item neither counts toward the limit nor reaches the listener.
        if (request == null) {
            return;
        }
        requests.add(request);
        if (listener != null) {
            // The unmodifiable list is a view of the shared list, not a snapshot, so later
            // additions show through it.
            listener.notifyMergeRequestsRead(Collections.unmodifiableList(requests));
        }
    }
}
