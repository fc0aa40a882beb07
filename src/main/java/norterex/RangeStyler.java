package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Styles ranges of a styled text for a list of items, keeping the styles already there; applying
 * a new list first resets the ranges of the previous one (a null item).
 */
public abstract class RangeStyler {
    private final StyledText textWidget;
    private List<TextRange> applied = new ArrayList<>();

    protected RangeStyler(@NotNull StyledText textWidget) {
        this.textWidget = textWidget;
    }

    /** The range of text the item covers. */
    @NotNull
    protected abstract TextRange toRange(Object item);

    /** Sets the item's style on the range; a null item resets it. */
    protected abstract void applyStyle(StyleRange range, @Nullable Object item);

    public final void apply(@NotNull List items) {
        if (textWidget.isDisposed()) {
            return;
        }
        for (TextRange range : applied) {
            style(range, null);
        }
        final List<TextRange> ranges = new ArrayList<>();
        for (Object item : items) {
            final TextRange range = toRange(item);
            style(range, item);
            ranges.add(range);
        }
        applied = ranges;
    }

    private void style(@NotNull TextRange range, @Nullable Object item) {
        // The text may have changed since the range was computed.
        final int length = textWidget.getCharCount();
        final int start = Math.min(range.getStart(), length);
        final int end = Math.min(range.getEnd(), length);
        if (end <= start) {
            return;
        }
        final List<StyleRange> styles = new ArrayList<>();
        int position = start;
        for (StyleRange existing : textWidget.getStyleRanges(start, end - start, true)) {
            if (existing.start > position) {
                styles.add(plain(position, existing.start - position));
            }
            styles.add((StyleRange) existing.clone());
            position = existing.start + existing.length;
        }
        if (position < end) {
            styles.add(plain(position, end - position));
        }
        for (StyleRange style : styles) {
            applyStyle(style, item);
            textWidget.setStyleRange(style);
        }
    }

    private static StyleRange plain(int start, int length) {
        final StyleRange style = new StyleRange();
        style.start = start;
        style.length = length;
        return style;
    }
}
