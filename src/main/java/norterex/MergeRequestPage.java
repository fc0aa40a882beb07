package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The open merge requests read from a project, and whether the server has more than were read.
 */
public final class MergeRequestPage {

    @NotNull
    private final List<MergeRequest> mergeRequests;
    private final boolean hasMore;

    public MergeRequestPage(@NotNull List<MergeRequest> mergeRequests, boolean hasMore) {
        this.mergeRequests = Collections.unmodifiableList(mergeRequests);
        this.hasMore = hasMore;
    }

    @NotNull
    public List<MergeRequest> getMergeRequests() {
        return mergeRequests;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
