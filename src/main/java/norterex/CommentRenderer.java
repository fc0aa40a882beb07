package norterex;

import java.text.DateFormat;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Writes a review comment: a header with author, date and last editor, the text, and the
 * reviewers it names.
 */
public final class CommentRenderer {

    public static void render(@NotNull CommentRenderable comment, @NotNull Renderer renderer, @NotNull DateFormat format) {
        writeHeader(comment.getRecord(), renderer, format);
        DiffRenderer.renderText(comment.getRecord().getText(), renderer, ThemeColors.commentBackground, comment.getLookup());
        final List<String> reviewers = comment.getReviewers();
        if (!reviewers.isEmpty()) {
            renderer.append("Reviewed by " + String.join(", ", reviewers), ThemeColors.SECONDARY);
        }
    }

    /**
     * E.g. "Alice commented on 3/4/24, last updated by Bob on 3/5/24".
     */
    static void writeHeader(@NotNull CommentRecord record, @NotNull Renderer renderer, @NotNull DateFormat format) {
        renderer.appendBold(record.getAuthor().getName());
        renderer.append(" commented on ");
        renderer.appendBold(format.format(record.getAuthor().getWhen()));
        final PersonInfo editor = record.getLastEditor();
        if (editor != null) {
            renderer.append(", last updated by ");
            renderer.appendBold(editor.getName());
            renderer.append(" on ");
            renderer.appendBold(format.format(editor.getWhen()));
        }
    }

    private CommentRenderer() {
    }
}
