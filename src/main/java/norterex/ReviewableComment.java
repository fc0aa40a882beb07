package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A review comment as stored in the repository: on a commit, optionally on a line of a file, and
 * optionally answering another comment. It also serves as the position a reply or edit is written
 * to.
 */
public interface ReviewableComment {

    @NotNull
    String getId();

    /**
     * The id of the comment this one answers within a line thread, or null.
     */
    @Nullable
    String getParentId();

    /**
     * The id of the pull request comment this one replies to, or null.
     */
    @Nullable
    String getReplyTo();

    @NotNull
    String getText();

    @NotNull
    PersonInfo getAuthor();

    /**
     * Who changed the text last, or null when it was never edited.
     */
    @Nullable
    PersonInfo getEditor();

    @NotNull
    CommitId getCommit();

    @Nullable
    RepoPath getFile();

    /**
     * The zero-based line in the file, or null for a comment on the whole file or commit.
     */
    @Nullable
    Integer getLine();

    /**
     * Whether later changes moved the line the comment was written for.
     */
    boolean isOutdated();
}
