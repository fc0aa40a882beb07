package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives the text of a cell, tooltip or details pane: plain, bold and styled parts, links,
 * icons and line breaks, laid out in columns and indented lines. The current style, bold,
 * strike-out and emphasis apply to all text appended after they are set.
 */
public interface Renderer extends CellWriter {

    /** Appends text in the given style, whatever the current style is. */
    void appendStyled(@NotNull String text, @NotNull Style style);

    /** Appends text that stands out from the text around it. */
    void appendHighlighted(@NotNull String text);

    void appendIcon(@NotNull EventHandler icon);

    /** The style of text appended from now on; null is the default style. */
    @Nullable
    Style getStyle();

    void setStyle(@Nullable Style style);

    void setBold(boolean bold);

    void setStrikeout(boolean strikeout);

    void setEmphasized(boolean emphasized);

    /**
     * Continues in the given column of the current line; -1 is the label column left of the
     * values, 0 the first value column.
     */
    void setColumn(int column);

    /** Indents the lines that follow by the given level. */
    void indent(int level);

    /** Adds line breaks until the text ends with at least the given count; none to empty text. */
    void ensureLineBreaks(int count);

    /** The number of characters appended so far, line breaks included. */
    int getLength();

    default void text(@NotNull String text) {
        append(text);
    }

    default void appendText(@NotNull String text) {
        append(text);
    }

    default void write(@NotNull String text, @NotNull Style style) {
        appendStyled(text, style);
    }

    default void append(@NotNull String text, @NotNull Style style) {
        appendStyled(text, style);
    }

    default void writeBold(@NotNull String text) {
        appendBold(text);
    }

    default void writeText(@NotNull String text) {
        append(text);
    }

    default void writeLink(@NotNull String text, @NotNull String target) {
        appendLink(text, target);
    }

    default void link(@NotNull String text, @NotNull String target) {
        appendLink(text, target);
    }

    default void setIndent(int level) {
        indent(level);
    }

    default void newLines(int count) {
        appendLineBreaks(count);
    }

    default void newlines(int count) {
        appendLineBreaks(count);
    }

    default void lineBreaks(int count) {
        appendLineBreaks(count);
    }

    /** Ends the current line and leaves the given count of empty lines after it. */
    default void blankLines(int count) {
        ensureLineBreaks(count + 1);
    }

    default void endLine(int count) {
        ensureLineBreaks(count);
    }
}
