package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Parses the streamed discussions of a merge request with their user notes (system notes, such as
 * "added 1 commit", are left out); each note refers to the target tip it was read for.
 */
final class DiscussionCollector extends JsonItemHandler implements CommentProcessor {

    @NotNull
    private final GitLabMergeRequests owner;
    private final int pageSize;
    @NotNull
    private final MergeRequest request;
    @NotNull
    private final CommitId targetTip;
    @NotNull
    private final List<MergeRequestDiscussion> discussions;

    DiscussionCollector(@NotNull GitLabMergeRequests owner, int pageSize, @NotNull MergeRequest request, @NotNull CommitId targetTip,
                        @NotNull List<MergeRequestDiscussion> discussions) {
        this.owner = owner;
        this.pageSize = pageSize;
        this.request = request;
        this.targetTip = targetTip;
        this.discussions = discussions;
    }

    @Override
    public int getPageSize() {
        return Math.max(1, Math.min(pageSize, 100));
    }

    @Override
    public void onItem(@NotNull JSONObject item) throws IOException {
        final String id = (String) JsonUtils.getRequired(item, "id", String.class);
        final JSONArray noteItems = (JSONArray) JsonUtils.getOptional(item, "notes", JSONArray.class);
        final List<MergeRequestNote> notes = new ArrayList<>();
        if (noteItems != null) {
            for (Object note : noteItems) {
                if (note instanceof JSONObject && !Boolean.TRUE.equals(((JSONObject) note).get("system"))) {
                    owner.parseComment((JSONObject) note, request, this, notes);
                }
            }
        }
        if (!notes.isEmpty()) {
            discussions.add(new MergeRequestDiscussion(id, notes));
        }
    }

    @Override
    public MergeRequestNote processComment(@NotNull GitLabProject project, long id, long noteId, @NotNull MergeRequest mergeRequest,
                                           @NotNull Date updatedAt, @NotNull String author, @NotNull String body) {
        return new MergeRequestComment(project, noteId, id, targetTip, updatedAt, author, body, mergeRequest);
    }
}
