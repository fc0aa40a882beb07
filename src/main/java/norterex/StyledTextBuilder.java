package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

/**
 * Collects text with emphasized parts and puts it into a styled text widget.
 */
public final class StyledTextBuilder {
    private final StringBuilder text = new StringBuilder();
    private final List<StyleRange> ranges = new ArrayList<>();

    /**
     * Appends text written with light markup: a part between asterisks is emphasized, and a
     * backslash takes the next character literally.
     */
    public static void parseMarkup(@NotNull String markup, @NotNull StyledTextBuilder builder) {
        final StringBuilder part = new StringBuilder();
        boolean emphasized = false;
        for (int i = 0; i < markup.length(); i++) {
            final char c = markup.charAt(i);
            if (c == '\\' && i + 1 < markup.length()) {
                part.append(markup.charAt(++i));
            }
            else if (c == '*') {
                if (emphasized) {
                    builder.appendEmphasized(part.toString());
                }
                else {
                    builder.append(part.toString());
                }
                part.setLength(0);
                emphasized = !emphasized;
            }
            else {
                part.append(c);
            }
        }
        // An unclosed asterisk leaves the rest plain.
        builder.append(emphasized ? "*" + part : part.toString());
    }

    public void append(@NotNull String value) {
        text.append(value);
    }

    public void appendEmphasized(@NotNull String value) {
        final StyleRange range = new StyleRange();
        range.start = text.length();
        range.length = value.length();
        range.fontStyle = SWT.ITALIC;
        ranges.add(range);
        text.append(value);
    }

    /** The text without its styles. */
    @NotNull
    public String getText() {
        return text.toString();
    }

    /** Replaces the widget's text and styles with what was built. */
    public void applyTo(@NotNull StyledText widget) {
        widget.setText(text.toString());
        widget.setStyleRanges(ranges.toArray(new StyleRange[0]));
    }
}
