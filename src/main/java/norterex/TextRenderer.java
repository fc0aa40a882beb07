package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects what is rendered as plain text, without styles, e.g. to measure or copy it.
 */
public class TextRenderer implements Renderer {
    @NotNull
    private final StringBuilder text = new StringBuilder();
    @Nullable
    private Style style;
    private int indent;

    /**
     * Writes the text in the style; the default style writes plain text.
     */
    public static void render(@NotNull String text, @NotNull Style style, @NotNull Renderer renderer) {
        if (style == Styles.DEFAULT) {
            renderer.append(text);
        } else {
            renderer.appendStyled(text, style);
        }
    }

    /** The text collected so far. */
    @NotNull
    public String getText() {
        return text.toString();
    }

    @Override
    public int getLength() {
        return text.length();
    }

    @Override
    public void append(@NotNull String value) {
        if (indent > 0 && (text.length() == 0 || text.charAt(text.length() - 1) == '\n') && !value.isEmpty()) {
            for (int i = 0; i < indent; i++) {
                text.append("  ");
            }
        }
        text.append(value);
    }

    @Override
    public void appendStyled(@NotNull String value, @NotNull Style style) {
        append(value);
    }

    @Override
    public void appendHighlighted(@NotNull String value) {
        append(value);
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

    /** Plain text has no bold. */
    @Override
    public void setBold(boolean bold) {
    }

    /** Plain text has no strike-out. */
    @Override
    public void setStrikeout(boolean strikeout) {
    }

    /** Plain text has no emphasis. */
    @Override
    public void setEmphasized(boolean emphasized) {
    }

    /** Columns are separated by a tab. */
    @Override
    public void setColumn(int column) {
        if (column > 0 && text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
            text.append('\t');
        }
    }

    @Override
    public void indent(int level) {
        this.indent = level;
    }

    @Override
    public void ensureLineBreaks(int count) {
        int present = 0;
        for (int i = text.length() - 1; i >= 0 && text.charAt(i) == '\n' && present < count; i--) {
            present++;
        }
        if (text.length() > 0) {
            appendLineBreaks(count - present);
        }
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
}
