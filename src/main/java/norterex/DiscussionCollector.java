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
 * "added 1 commit", are left out); each note refers to the commit it was read for, and the notes
 * after a discussion's first one reply to it.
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
    /** The discussion being parsed and its first note, which the later ones reply to. */
    private String discussionId;
    private GitLabDiscussionNote first;
    private ReviewThread thread;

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
        discussionId = id;
        first = null;
        thread = null;
        if (noteItems != null) {
            for (Object note : noteItems) {
                if (note instanceof JSONObject && !Boolean.TRUE.equals(((JSONObject) note).get("system"))) {
                    if (thread == null) {
                        thread = toThread((JSONObject) note);
                    }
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
        final String discussion = discussionId;
        final GitLabDiscussionNote note = new GitLabDiscussionNote(project, noteId, id, targetTip, updatedAt, updatedAt, author, body, mergeRequest,
                                                                   () -> discussion, first, thread);
        if (first == null) {
            first = note;
        }
        return note;
    }

    /**
     * The file and line (counted from 0) of the note's position on the diff, the new side unless
     * only the old one is given; no file for a note on the merge request as a whole.
     */
    @NotNull
    private static ReviewThread toThread(@NotNull JSONObject note) {
        final JSONObject position = (JSONObject) JsonUtils.getOptional(note, "position", JSONObject.class);
        if (position == null) {
            return new ReviewThread(null, -1, false);
        }
        final boolean oldSide = position.get("new_path") == null;
        final String path = (String) position.get(oldSide ? "old_path" : "new_path");
        final Object line = position.get(oldSide ? "old_line" : "new_line");
        return new ReviewThread(path != null ? RepoPath.fromRelative(path) : null, line instanceof Number ? ((Number) line).intValue() - 1 : -1, false);
    }
}
