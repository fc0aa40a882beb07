package norterex;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A review comment on a line of a file, shown below that line in the diff; replies are shown
 * below their parent.
 */
public class ThreadComment implements ReviewCommentItem, CommentRenderable, DiffLine {
    private final CommentRecord record;
    private final List<String> reviewers;
    private final boolean own;
    private final boolean userMentioned;
    private final boolean local;
    private final CommentLookup lookup;
    @Nullable
    private ThreadComment parent;

    /**
     * @param own           whether the user wrote the comment
     * @param userMentioned whether the user is named as reviewer in the text
     * @param local         whether the comment exists only locally so far
     */
    public ThreadComment(@NotNull CommentRecord record, @NotNull List<String> reviewers, boolean own, boolean userMentioned,
                         boolean local, @NotNull CommentLookup lookup) {
        this.record = record;
        this.reviewers = reviewers;
        this.own = own;
        this.userMentioned = userMentioned;
        this.local = local;
        this.lookup = lookup;
    }

    @Override
    @NotNull
    public CommentRecord getRecord() {
        return record;
    }

    @Override
    @NotNull
    public List<String> getReviewers() {
        return Collections.unmodifiableList(reviewers);
    }

    @Override
    @NotNull
    public CommentLookup getLookup() {
        return lookup;
    }

    @Override
    @NotNull
    public String getText() {
        return record.getText();
    }

    public boolean isOwn() {
        return own;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isOutdated() {
        return record.isOutdated();
    }

    @Override
    public boolean isActive() {
        return !isOutdated();
    }

    /**
     * Only comments on a line become thread comments, so the record always has one.
     */
    @Override
    public int getLine() {
        return record.getTargetLocation();
    }

    /** A comment opens when clicked. */
    @Override
    public boolean isClickable() {
        return true;
    }

    @NotNull
    public CommitId getCommitId() {
        return record.getTargetRef().getId();
    }

    @Nullable
    public RepoPath getPath() {
        return record.getFilePath();
    }

    @Nullable
    public ThreadComment getParent() {
        return parent;
    }

    public void setParent(@Nullable ThreadComment parent) {
        this.parent = parent;
    }

    public boolean isUserMentioned() {
        return userMentioned;
    }

    public boolean isAuthoredByUser() {
        return own;
    }

    @NotNull
    public String getAuthor() {
        return record.getAuthor().getName();
    }

    @NotNull
    public List getMentions() {
        return getReviewers();
    }

    @NotNull
    public String getBody() {
        return record.getText();
    }

    @NotNull
    public CommitId getCommit() {
        return getCommitId();
    }

    @NotNull
    public Date getDate() {
        return record.getAuthor().getWhen();
    }

    public boolean isPending() {
        return local;
    }

    public boolean isHidden() {
        return false;
    }

    public boolean renderHeader(@NotNull Renderer renderer, @NotNull DateFormat format) {
        CommentRenderer.writeHeader(record, renderer, format);
        return true;
    }

    public void renderBody(@NotNull Renderer renderer) {
        DiffRenderer.renderText(record.getText(), renderer, ThemeColors.commentBackground, lookup);
    }

    public void renderLinks(@NotNull Renderer renderer) {
        renderer.append(HtmlWriter.createActionLinks(this));
    }

    @Override
    public String toString() {
        return record.toString();
    }
}
