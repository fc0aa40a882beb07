package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

/**
 * Collects text with bold parts and links, then puts it into a styled text widget. A link keeps
 * its target in the style range's data.
 */
public final class StyledTextWriter implements CellWriter {
    private final StringBuilder text = new StringBuilder();
    private final List<StyleRange> ranges = new ArrayList<>();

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
        range.data = url;
        ranges.add(range);
        text.append(value);
    }

    /**
     * Replaces the widget's text and styles with what was written.
     */
    public void applyTo(@NotNull StyledText widget) {
        widget.setText(text.toString());
        widget.setStyleRanges(ranges.toArray(new StyleRange[0]));
    }
}
