/*
 * Flattens tooltip content into one string. Bold, link, styled and highlighted writes all go
 * through append, which indents each new line by two spaces per level; bold, strikeout, emphasis
 * and icons leave no mark. Line breaks and column tabs bypass append, so they are never indented.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects what is written to it as plain text, e.g. to copy a tooltip to the clipboard. Styles,
 * links and icons are dropped, only their text is kept.
 */
public final class TooltipBuilder implements Renderer {
    private final StringBuilder text = new StringBuilder();
    @Nullable
    private Style style;
    private int indent;

    /** The text written so far. */
    @NotNull
    public String build() {
        return text.toString();
    }

    @Override
    public int getLength() {
        return text.length();
    }

    @Override
    public void append(@NotNull String value) {
        // Indents only when the value starts a line, that is, when the buffer is empty or ends
        // with a newline. For example, with indent 2 and an empty buffer, "a" becomes "    a".
        if (indent > 0 && (text.length() == 0 || text.charAt(text.length() - 1) == '\n')) {
            for (int i = 0; i < indent; i++) {
                text.append("  ");
            }
        }
        text.append(value);
    }

    @Override
    public void appendBold(@NotNull String value) {
        append(value);
    }

    @Override
    public void appendLink(@NotNull String value, @NotNull String target) {
        append(value);
    }

    @Override
    public void appendLineBreaks(int count) {
        for (int i = 0; i < count; i++) {
            text.append('\n');
        }
    }

    @Override
    public void appendStyled(@NotNull String value, @NotNull Style style) {
        append(value);
    }

    @Override
    public void appendHighlighted(@NotNull String value) {
        append(value);
    }

    @Override
    public void appendIcon(@NotNull EventHandler icon) {
    }

    @Override
    @Nullable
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

    /** Columns are separated by a tab. */
    @Override
    public void setColumn(int column) {
        // A tab is added only after text on the current line, so a column set at a line start or
        // in an empty buffer adds nothing.
        if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
            text.append('\t');
        }
    }

    @Override
    public void indent(int level) {
        // Negative levels count as zero, so no indentation is written.
        indent = Math.max(0, level);
    }

    @Override
    public void ensureLineBreaks(int count) {
        // An empty buffer needs no separation, so no leading newlines are written.
        if (text.length() == 0) {
            return;
        }
        int present = 0;
        for (int i = text.length() - 1; i >= 0 && text.charAt(i) == '\n'; i--) {
            present++;
        }
        // Only the missing breaks are added. For example, with "x\n" and count 2, one newline is
        // appended.
        appendLineBreaks(Math.max(0, count - present));
    }
}
