package norterex;

import java.text.DateFormat;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes the parts of a comment around its body: the header with author and date, the action
 * links below it, and the confirmation before comments are deleted.
 */
public final class HtmlWriter {
    private HtmlWriter() {
    }

    /**
     * Starts a header: text from now on is in the header's foreground; returns the style to
     * restore with {@link #end}. Renderers have one style for text, so the background is not set.
     */
    @Nullable
    public static Style begin(@NotNull Renderer renderer, @NotNull Style background, @NotNull Style foreground) {
        final Style previous = renderer.getStyle();
        renderer.setStyle(foreground);
        return previous;
    }

    public static void end(@NotNull Renderer renderer, @Nullable Style previous) {
        renderer.setStyle(previous);
    }

    /**
     * Writes the header of a comment in the header styles; true when the header was written and
     * the body is to follow.
     */
    public static boolean renderAction(@NotNull CommentItem item, @NotNull Renderer renderer, @NotNull DateFormat format,
                                       @NotNull Style background, @NotNull Style foreground) {
        final Style previous = begin(renderer, background, foreground);
        final boolean written = item.renderHeader(renderer, format);
        end(renderer, previous);
        return written;
    }

    /**
     * Writes author and date of a comment, the author in the primary and the date in the secondary
     * style where the writer has styles; true when the body is to follow, false for a hidden one.
     */
    public static boolean appendHeader(@NotNull CommentItem comment, @NotNull CellWriter writer, @NotNull DateFormat format,
                                       @NotNull Style primary, @NotNull Style secondary) {
        final String date = " " + format.format(comment.getDate());
        if (writer instanceof Renderer) {
            final Renderer renderer = (Renderer) writer;
            renderer.appendStyled(comment.getAuthor(), primary);
            renderer.appendStyled(date, secondary);
        } else {
            writer.appendBold(comment.getAuthor());
            writer.append(date);
        }
        return !comment.isHidden();
    }

    /** The actions offered below a comment: reply to any, edit and delete one's own. */
    @NotNull
    public static String createActionLinks(@NotNull CommentItem item) {
        final StringBuilder links = new StringBuilder("Reply");
        if (item.isAuthoredByUser() && !item.isPending()) {
            links.append(" | Edit | Delete");
        }
        return links.toString();
    }

    /**
     * Asks whether the comments are to be deleted; the handler is told the option the dialog
     * closed with.
     */
    public static void confirm(@NotNull List<? extends CommentItem> comments, @NotNull FormatSettings formats,
                               @NotNull DialogResultHandler handler, @NotNull DialogParent parent) {
        final String message;
        if (comments.size() == 1) {
            final CommentItem comment = comments.get(0);
            message = "Do you want to delete the comment of " + comment.getAuthor() + " from "
                      + formats.getDateFormat().format(comment.getDate()) + "?";
        } else {
            message = "Do you want to delete the " + comments.size() + " selected comments?";
        }
        new ConfirmDialog("deleteComments", "Delete Comment", message, "This cannot be undone.", "Delete", true, parent)
                .open(handler);
    }
}
