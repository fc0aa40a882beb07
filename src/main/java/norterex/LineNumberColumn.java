/*
 * Graph column painter for log rows that implement RowNumberable. doPaint sizes the column from a
 * row's revision, and paintCell (reached through doPaintCell) draws each revision flush right.
 * describe appends the revision as text. Rows without a LogEntry are skipped on every path, and
 * every path asserts that the revision is not negative.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * Column that shows the revision number of each row, right-aligned.
 */
class LineNumberColumn extends GuardedPainter {
    protected LineNumberColumn() {
    }

    @NotNull
    @Override
    protected PaintResult doPaint(@NotNull GraphModel rows, int column, boolean selected,
            org.eclipse.swt.graphics.GC gc, Display display, Event event) {
        // Only the first row that has an entry decides the width, measured on a run of '9'
        // characters as long as its revision. For revision 1234, floor(log10 1234) is 3, giving 4
        // digits. Revision 0 is taken as 1 digit, because log10 of 0 is not finite. When no row
        // has an entry, the width is 0.
        for (int index = 0; index < rows.getRowCount(); index++) {
            LogEntry entry =
                ((RowNumberable) Assertions.notNull((LogRow) rows.getRowsCopy().get(index))).getRowNumberInfo();
            if (entry != null) {
                int revision = entry.getRevision();
                Assertions.check(revision >= 0);
                int digits = revision > 0 ? (int) Math.floor(Math.log10(revision)) + 1 : 1;
                return new PaintResult(gc.textExtent(StringHelpers.padRight("", digits, '9')).x);
            }
        }
        return new PaintResult(0);
    }

    protected void paintCell(LogRow row, @NotNull GraphModel rows, int column, int x, int y, int width, int height,
            int rowIndex, boolean selected, boolean focused, boolean hovered, Color foreground, Color background,
            org.eclipse.swt.graphics.GC gc, Display display, Event event) {
        // The cast means each row painted here must implement RowNumberable.
        LogEntry entry = ((RowNumberable) row)
                .getRowNumberInfo();
        if (entry == null) {
            return;
        }
        int revision = entry.getRevision();
        Assertions.check(revision >= 0);
        String s = String.valueOf(revision);
        // Right-aligns by starting at the cell's right edge minus the text width, so a number
        // wider than the cell starts left of x.
        gc.drawString(s, x + width - gc.textExtent(s).x, y);
    }

    @Override
    protected void reset() {
    }

    @Override
    protected void doPaintCell(GraphRow row, @NotNull GraphModel rows, int column, int x, int y, int width, int height,
            int rowIndex, boolean selected, boolean focused, boolean hovered, Color foreground, Color background,
            org.eclipse.swt.graphics.GC gc, Display display, Event event) {
        paintCell((LogRow) row, rows, column, x, y, width, height, rowIndex, selected, focused, hovered, foreground,
                background, gc, display, event);
    }

    @Override
    public void describe(GraphRow row, StringBuilder builder) {
        appendRowNumber((LogRow) row, builder);
    }

    public void appendRowNumber(LogRow row, StringBuilder builder) {
        LogEntry entry = ((RowNumberable) row)
                .getRowNumberInfo();
        if (entry == null) {
            return;
        }
        int revision = entry.getRevision();
        Assertions.check(revision >= 0);
        builder.append(String.valueOf(revision));
    }
}
