package norterex;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;

/**
 * Writes a review comment as formatted text: the author in bold with the date, then the body.
 */
public final class CommentHtml {

    private CommentHtml() {
    }

    public static void append(@NotNull BaseComment comment, @NotNull CellWriter writer, @NotNull DateFormat dateFormat) {
        writer.appendBold(comment.getAuthor());
        writer.append(" at " + dateFormat.format(comment.getDate()));
        writer.appendLineBreaks(1);
        writer.append(comment.getBody());
    }
}
