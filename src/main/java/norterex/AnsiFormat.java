/*
 * Collects text in a buffer along with style spans whose offsets point into that buffer. Each span
 * is added before its text, at the buffer's current length, so the offsets match the final string.
 * The append methods and newLines only build up this state. applyTo sets the widget's text and
 * style ranges and owns the SWT colors it creates: they are kept in the widget's data and disposed
 * on the next applyTo or when the widget is disposed.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.q.gui.theme.ThemeManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds styled text for a text widget: plain text, text in a theme style, info text and text
 * colored by ANSI escape sequences.
 */
public final class AnsiFormat {
    /**
     * Indices 0 to 7 serve the codes 30 to 37 and indices 8 to 15 serve the codes 90 to 97.
     */
    private static final RGB[] ANSI_COLORS = {
            new RGB(0, 0, 0), new RGB(205, 49, 49), new RGB(13, 188, 121), new RGB(229, 229, 16),
            new RGB(36, 114, 200), new RGB(188, 63, 188), new RGB(17, 168, 205), new RGB(229, 229, 229),
            new RGB(102, 102, 102), new RGB(241, 76, 76), new RGB(35, 209, 139), new RGB(245, 245, 67),
            new RGB(59, 142, 234), new RGB(214, 112, 214), new RGB(41, 184, 219), new RGB(255, 255, 255)};

    /**
     * The widget data key under which the colors created for that widget are kept.
     */
    private static final String COLORS_KEY = AnsiFormat.class.getName() + ".colors";

    private final StringBuilder text = new StringBuilder();
    private final List<Span> spans = new ArrayList<>();

    /** Appends text in a theme style; null appends plain text. */
    public void append(@NotNull String string, @Nullable Style style) {
        // An empty string adds no span, so no zero-length range reaches the widget.
        if (style != null && !string.isEmpty()) {
            spans.add(new Span(text.length(), string.length(), style, null, SWT.NORMAL));
        }
        text.append(string);
    }

    /** Appends a note of the output view itself, not of the command. */
    public void appendInfo(@NotNull String string) {
        if (!string.isEmpty()) {
            // Italic with no style or color; applyTo gives these spans the dark shadow system
            // color.
            spans.add(new Span(text.length(), string.length(), null, null, SWT.ITALIC));
        }
        text.append(string);
    }

    public void newLines(int count) {
        for (int i = 0; i < count; i++) {
            text.append('\n');
        }
    }

    /**
     * Appends a line that holds ANSI escape sequences: the color and bold codes style the text
     * after them, other sequences are left out.
     */
    public static void appendAnsi(@NotNull String line, @NotNull AnsiFormat format) {
        // The color and bold state last only for this line; each call starts plain.
        RGB color = null;
        boolean bold = false;
        int pos = 0;
        while (pos < line.length()) {
            final int escape = line.indexOf("\u001b[", pos);
            final int end = escape >= 0 ? escape : line.length();
            format.appendColored(line.substring(pos, end), color, bold);
            if (escape < 0) {
                break;
            }
            int command = escape + 2;
            // Skips the digits and semicolons; the character after them is the command letter.
            while (command < line.length() && (Character.isDigit(line.charAt(command)) || line.charAt(command) == ';')) {
                command++;
            }
            // A sequence cut off at the end of the line drops the rest of the line.
            if (command >= line.length()) {
                break;
            }
            // Only 'm' changes the style; any other command is skipped together with its
            // parameters.
            if (line.charAt(command) == 'm') {
                final String codes = line.substring(escape + 2, command);
                // "ESC[m" counts as a reset, and so does an empty code as in "1;;31". For
                // "ESC[1;31mError ESC[0mok", "Error " is bold with ANSI_COLORS[1] and "ok" is
                // plain.
                for (String code : codes.isEmpty() ? new String[]{"0"} : codes.split(";")) {
                    final int value = code.isEmpty() ? 0 : Integer.parseInt(code);
                    if (value == 0) {
                        color = null;
                        bold = false;
                    } else if (value == 1) {
                        bold = true;
                    } else if (value == 22) {
                        bold = false;
                    } else if (value >= 30 && value <= 37) {
                        color = ANSI_COLORS[value - 30];
                    } else if (value >= 90 && value <= 97) {
                        color = ANSI_COLORS[value - 90 + 8];
                    } else if (value == 39) {
                        color = null;
                    }
                }
            }
            // Continues after the command letter.
            pos = command + 1;
        }
    }

    private void appendColored(@NotNull String string, @Nullable RGB color, boolean bold) {
        if (string.isEmpty()) {
            return;
        }
        // Plain text gets no span.
        if (color != null || bold) {
            spans.add(new Span(text.length(), string.length(), null, color, bold ? SWT.BOLD : SWT.NORMAL));
        }
        text.append(string);
    }

    /** Replaces the widget's text with the built one. */
    public void applyTo(@NotNull StyledText widget) {
        final Display display = widget.getDisplay();
        final List<Color> created = new ArrayList<>();
        final List<StyleRange> ranges = new ArrayList<>();
        for (Span span : spans) {
            final StyleRange range = new StyleRange();
            range.start = span.start;
            range.length = span.length;
            range.fontStyle = span.fontStyle;
            // A theme color key wins over the style's own color, and the style's font style is
            // combined with the span's.
            if (span.style != null) {
                final String key = span.style.getColorKey();
                if (key != null) {
                    range.foreground = ThemeManager.getColor(key, display);
                } else if (span.style.getColor() != null) {
                    range.foreground = span.style.getColor().getColor();
                }
                range.fontStyle |= span.style.getFontStyle();
            } else if (span.rgb != null) {
                // A new color for each RGB span, recorded so it can be disposed later.
                final Color color = new Color(display, span.rgb);
                created.add(color);
                range.foreground = color;
            } else if (span.fontStyle == SWT.ITALIC) {
                range.foreground = display.getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW);
            }
            ranges.add(range);
        }
        widget.setText(text.toString());
        widget.setStyleRanges(ranges.toArray(new StyleRange[0]));
        // The previous colors are disposed only after the new ranges replace the ranges that used
        // them; the dispose listener is added once, when the list is first created.
        @SuppressWarnings("unchecked")
        List<Color> owned = (List<Color>) widget.getData(COLORS_KEY);
        if (owned == null) {
            final List<Color> list = new ArrayList<>();
            widget.setData(COLORS_KEY, list);
            widget.addDisposeListener(e -> list.forEach(Color::dispose));
            owned = list;
        }
        owned.forEach(Color::dispose);
        owned.clear();
        owned.addAll(created);
    }

    /**
     * An offset and length into the text, with a theme style, an RGB color or neither, plus an SWT
     * font style.
     */
    private static final class Span {
        final int start;
        final int length;
        @Nullable
        final Style style;
        @Nullable
        final RGB rgb;
        final int fontStyle;

        Span(int start, int length, @Nullable Style style, @Nullable RGB rgb, int fontStyle) {
            this.start = start;
            this.length = length;
            this.style = style;
            this.rgb = rgb;
            this.fontStyle = fontStyle;
        }
    }
}
