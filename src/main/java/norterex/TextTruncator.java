package norterex;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

/**
 * Shortens a text with an ellipsis so that it fits a width in pixels. The strategies differ in
 * which part of the text is kept.
 */
public final class TextTruncator {
    private static final String ELLIPSIS = "\u2026";

    /** Keeps the start, e.g. "A long comm…". */
    public static final TextTruncator END = new TextTruncator(Kind.END);
    /** Keeps start and end, so a file extension stays visible, e.g. "long_fi…name.txt". */
    public static final TextTruncator NAME_STYLE = new TextTruncator(Kind.MIDDLE);
    /** Keeps the end, so the file name of a path stays visible, e.g. "…/dir/file.txt". */
    public static final TextTruncator PATH = new TextTruncator(Kind.START);
    /** The default truncator, keeping the start. */
    public static final TextTruncator INSTANCE = END;

    private enum Kind {
        END, MIDDLE, START
    }

    private final Kind kind;

    private TextTruncator(Kind kind) {
        this.kind = kind;
    }

    /**
     * Returns the text unchanged when it fits; otherwise the longest shortened form that fits, which
     * is just the ellipsis when nothing else does.
     */
    @NotNull
    public String truncate(@NotNull String text, int width, @NotNull GC gc) {
        if (gc.textExtent(text).x <= width) {
            return text;
        }

        // Binary search for the largest number of kept characters whose result still fits.
        int low = 0;
        int high = text.length() - 1;
        String best = ELLIPSIS;
        while (low <= high) {
            final int kept = (low + high) / 2;
            final String candidate = shorten(text, kept);
            if (gc.textExtent(candidate).x <= width) {
                best = candidate;
                low = kept + 1;
            } else {
                high = kept - 1;
            }
        }
        return best;
    }

    @NotNull
    private String shorten(@NotNull String text, int kept) {
        switch (kind) {
            case START:
                return ELLIPSIS + text.substring(text.length() - kept);
            case MIDDLE:
                final int tail = kept / 2;
                return text.substring(0, kept - tail) + ELLIPSIS + text.substring(text.length() - tail);
            default:
                return text.substring(0, kept) + ELLIPSIS;
        }
    }
}
