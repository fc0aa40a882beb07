/*
 * Implements Renderer by keeping only text, bold ranges and link ranges. Style, column and indent
 * calls are accepted and have no effect, while getStyle returns whatever setStyle last stored.
 * Each range starts at the buffer length from before its text is appended. applyTo hands buffer
 * and ranges to the widget together.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects text with bold parts and links, then puts it into a styled text widget. A link keeps
 * its target in the style range's data. Styles, columns and indents are written as plain text.
 */
public final class StyledTextWriter implements Renderer {
    private final StringBuilder text = new StringBuilder();
    private final List<StyleRange> ranges = new ArrayList<>();
    /**
     * Only returned by getStyle; it has no effect on appended text.
     */
    @Nullable
    private Style style;

    @Override
    public void appendStyled(@NotNull String value, @NotNull Style style) {
        // The style is ignored and the value is written as plain text.
        append(value);
    }

    @Override
    public void appendHighlighted(@NotNull String value) {
        appendBold(value);
    }

    /** Icons have no text. */
    @Override
    public void appendIcon(@NotNull EventHandler icon) {
    }

    @Nullable
    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public void setStyle(@Nullable Style style) {
        this.style = style;
    }

    @Override
    public void setBold(boolean bold) {
    }

    @Override
    public void setStrikeout(boolean strikeout) {
    }

    @Override
    public void setEmphasized(boolean emphasized) {
    }

    @Override
    public void setColumn(int column) {
    }

    @Override
    public void indent(int level) {
    }

    @Override
    public void ensureLineBreaks(int count) {
        // Counts trailing newlines, at most count of them, so only the missing ones are added:
        // with text "a\n" and count 2, present is 1 and one newline follows.
        int present = 0;
        for (int i = text.length() - 1; i >= 0 && text.charAt(i) == '\n' && present < count; i--) {
            present++;
        }
        // An empty buffer gets no leading line breaks.
        if (text.length() > 0) {
            appendLineBreaks(count - present);
        }
    }

    @Override
    public int getLength() {
        return text.length();
    }

    @Override
    public void append(@NotNull String value) {
        text.append(value);
    }

    @Override
    public void appendBold(@NotNull String value) {
        final StyleRange range = new StyleRange();
        range.start = text.length();
        range.length = value.length();
        range.fontStyle = SWT.BOLD;
        ranges.add(range);
        text.append(value);
    }

    @Override
    public void appendLineBreaks(int count) {
        for (int i = 0; i < count; i++) {
            text.append('\n');
        }
    }

    @Override
    public void appendLink(@NotNull String value, @NotNull String url) {
        final StyleRange range = new StyleRange();
        range.start = text.length();
        range.length = value.length();
        range.underline = true;
        range.underlineStyle = SWT.UNDERLINE_LINK;
        // The URL rides in the range's data, where readers of the widget's style ranges can find
        // it; the text shows only the value.
        range.data = url;
        ranges.add(range);
        text.append(value);
    }

    /**
     * Replaces the widget's text and styles with what was written.
     */
    public void applyTo(@NotNull StyledText widget) {
        widget.setText(text.toString());
        // Set after the text because range offsets refer to it; the buffer and ranges are not
        // cleared, so later writes extend them.
        widget.setStyleRanges(ranges.toArray(new StyleRange[0]));
    }
}
