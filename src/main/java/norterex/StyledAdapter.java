package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Applies style ranges for tracked text ranges to a text widget; ranges of the previous update are
 * styled again with a null value, which resets them.
 *
 * @param <T> the value a subclass styles a range by
 */
public abstract class StyledAdapter<T> implements RangeTracker {

    @NotNull
    private final StyledText text;
    private List<TextRange> current = new ArrayList<>();

    protected StyledAdapter(@NotNull StyledText text) {
        this.text = text;
    }

    /**
     * The value a range is styled by.
     */
    protected abstract T adapt(StyledValue value);

    /**
     * Sets the range's foreground; a null value resets it.
     */
    protected abstract void applyForeground(StyleRange range, @Nullable T value);

    @Override
    public void update(@NotNull List ranges) {
        final int length = text.getCharCount();
        for (TextRange range : current) {
            apply(range, null, length);
        }
        final List<TextRange> next = new ArrayList<>();
        for (Object range : ranges) {
            next.add((TextRange) range);
            apply((TextRange) range, adapt(new StyledValue((TextRange) range)), length);
        }
        current = next;
    }

    private void apply(@NotNull TextRange range, @Nullable T value, int textLength) {
        // Ranges from an older text may lie partly or wholly beyond the current end.
        final int start = Math.min(range.getStart(), textLength);
        final int end = Math.min(range.getEnd(), textLength);
        if (end <= start) {
            return;
        }
        final StyleRange style = new StyleRange();
        style.start = start;
        style.length = end - start;
        applyForeground(style, value);
        text.setStyleRange(style);
    }
}
