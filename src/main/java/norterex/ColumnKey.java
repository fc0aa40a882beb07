package norterex;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * The text widget of the editors and text views. Lines can get extra space below them (an
 * extent), where previews of inline blocks are drawn.
 */
public class ColumnKey extends StyledText {
    private final Map<Integer, Integer> extents = new HashMap<>();

    public ColumnKey(@NotNull Composite parent, int style) {
        super(parent, style);
    }

    /** Gives the line extra space of the extent's height below it; 0 removes it. */
    public void setLineExtent(int lineIndex, int extent) {
        if (extent > 0) {
            extents.put(lineIndex, extent);
        } else {
            extents.remove(lineIndex);
        }
        setLineSpacingProvider(extents.isEmpty() ? null : line -> extents.get(line));
    }

    /** Removes the extra space of all lines. */
    public void resetLineExtents() {
        extents.clear();
        setLineSpacingProvider(null);
    }

    /** The extra space below the line. */
    public int getExtraHeight(int lineIndex) {
        final Integer extent = extents.get(lineIndex);
        return extent != null ? extent : 0;
    }

    /** The height of the whole text, including the lines' extra space. */
    public int getContentHeight() {
        return getLinePixel(getLineCount()) + getTopPixel();
    }

    /**
     * The offset of the line's top from the top of the text; clipped takes line indexes past the
     * end as the end of the text.
     */
    public int getLinePixelHeight(int lineIndex, boolean clipped) {
        final int index = clipped ? Math.max(0, Math.min(lineIndex, getLineCount())) : lineIndex;
        return getLinePixel(index) + getTopPixel();
    }

    /** The separator that ends the line; empty for the last line. */
    @NotNull
    public String getLineDelimiter(int lineIndex) {
        if (lineIndex < 0 || lineIndex >= getLineCount() - 1) {
            return "";
        }
        final int end = getOffsetAtLine(lineIndex) + getLine(lineIndex).length();
        return getContent().getTextRange(end, getOffsetAtLine(lineIndex + 1) - end);
    }
}
