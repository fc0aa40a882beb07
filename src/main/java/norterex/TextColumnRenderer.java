/*
 * Paints a graph-table column showing the author text taken from each row's row-number info.
 * doPaint measures the column by collecting the distinct non-null texts over all rows and
 * returning the widest text extent as the PaintResult width. doPaintCell draws a row's text only
 * when it differs from the row above, so a run of identical texts appears once. describe appends a
 * row's text to a buffer. Rows without info or without an author contribute nothing.
 */
package norterex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TextColumnRenderer extends GuardedPainter {
    TextColumnRenderer() {}

    @Override
    @NotNull
    protected PaintResult doPaint(final @NotNull GraphModel rows, int total, boolean isUnfoldable, org.eclipse.swt.graphics.GC gc, Display display, Event event) {
        // The set removes duplicate texts, so each distinct text is measured only once.
        final Set set = new HashSet();

        for(int index = 0; index < rows.getRowCount(); ++index) {
            RowItem row = Assertions.notNull((RowItem)rows.getRowsCopy().get(index));
            String s = textOf(row);
            if(s != null) {
                set.add(s);
            }
        }

        int width = 0;

        String text;
        // With no texts the width stays 0. For example, with the texts "ab" and "abcd", the width
        // becomes the larger of their two measured x extents.
        for(Iterator iterator = set.iterator(); iterator.hasNext(); width = Math.max(width, gc.textExtent(text).x)) {
            text = (String)iterator.next();
        }

        return new PaintResult(width);
    }

    protected void drawCell(RowItem row, @NotNull GraphModel rows, int rowIndex, int x, int y, int cellWidth, int cellHeight, int total, boolean isSelected, boolean isUnfoldable, boolean hasFocus, Color fg, Color bg, org.eclipse.swt.graphics.GC gc, Display display, Event event) {
        // The text is only drawn where it differs from the previous row's text.
        String prevText = rowIndex > 0?textOf(Assertions.notNull((RowItem)rows.getRowsCopy().get(rowIndex - 1))):null;
        String text = textOf(row);
        // Text is drawn on the first row and after any row without text. For rows with texts A, A,
        // B, it is drawn on rows 0 and 2.
        if(text != null && (prevText == null || !Objects.equals(prevText, text))) {
            gc.drawString(text, x, y);
        }

    }

    @Override
    protected void reset() {}

    public void appendText(RowItem item, StringBuilder buffer) {
        String text = this.textOf(item);
        if(text != null) {
            buffer.append(text);
        }
    }

    @Nullable
    private static String textOf(RowItem row) {
        // Every row must implement RowNumberable; otherwise this cast throws a ClassCastException.
        LogEntry logItem = ((RowNumberable)row).getRowNumberInfo();
        BookmarkRequest author = logItem != null?logItem.getAuthor():null;
        return author == null?null:author.getText();
    }

    @Override
    protected void doPaintCell(GraphRow row, @NotNull GraphModel rows, int rowIndex, int x, int y, int cellWidth, int cellHeight, int total, boolean isSelected, boolean isUnfoldable, boolean hasFocus, Color fg, Color bg, org.eclipse.swt.graphics.GC gc, Display display, Event event) {
        this.drawCell((RowItem)row, rows, rowIndex, x, y, cellWidth, cellHeight, total, isSelected, isUnfoldable, hasFocus, fg, bg, gc, display, event);
    }

    @Override
    public void describe(GraphRow row, StringBuilder buffer) {
        this.appendText((RowItem)row, buffer);
    }

}
