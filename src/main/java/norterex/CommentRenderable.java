package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A review comment that {@link CommentRenderer} can write: the record, the reviewers named in its
 * text and the options to render the text with.
 */
public interface CommentRenderable {

    @NotNull
    CommentRecord getRecord();

    @NotNull
    List<String> getReviewers();

    @NotNull
    CommentLookup getLookup();
}
