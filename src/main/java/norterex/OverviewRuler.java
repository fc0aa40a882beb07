/*
 * Paints a canvas that scales line indexes of the attached text onto its own height: a translucent
 * band for the visible range, colored bands for the OverviewMarks ranges, then thin bars for
 * single marked lines, each painted over the previous ones. setVisibleLines and setMarks store
 * their state and request a redraw, and the paint listener draws from that state. A left click
 * maps its y position back to a line and scrolls the text so that line sits near the middle of the
 * view.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A narrow ruler next to a text control which maps the whole text onto its height: it shows the
 * visible range and marks of lines, and scrolls the text to a clicked position.
 */
public final class OverviewRuler extends Canvas {

    private final StyledText text;
    /**
     * Starts at 1 and setMarks keeps it at least 1, because toY and scrollTo divide by it.
     */
    private int lineCount = 1;
    private int firstVisible;
    private int lastVisible;
    @NotNull
    private List<Integer> markedLines = new ArrayList<>();
    @Nullable
    private OverviewMarks marks;

    OverviewRuler(@NotNull Composite parent, @NotNull StyledText text) {
        super(parent, SWT.NO_BACKGROUND | SWT.DOUBLE_BUFFERED);
        this.text = text;
        addListener(SWT.Paint, this::paint);
        addListener(SWT.MouseDown, this::scrollTo);
    }

    /**
     * The visible line range; 0, 0 when all lines are visible.
     */
    public void setVisibleLines(int firstLine, int lastLine) {
        if (firstVisible == firstLine && lastVisible == lastLine) {
            return;
        }
        firstVisible = firstLine;
        lastVisible = lastLine;
        redraw();
    }

    /**
     * Sets the marks; markers holds the marked line indexes, offsets further colored ranges.
     */
    public void setMarks(int lineCount, @Nullable Iterable markers, @Nullable OverviewMarks offsets) {
        this.lineCount = Math.max(1, lineCount);
        final List<Integer> lines = new ArrayList<>();
        if (markers != null) {
            for (Object marker : markers) {
                // Entries that are not Integer are skipped without notice.
                if (marker instanceof Integer) {
                    lines.add((Integer) marker);
                }
            }
        }
        markedLines = lines;
        marks = offsets;
        redraw();
    }

    private int toY(int line, int height) {
        return (int) ((long) line * height / lineCount);
    }

    private void paint(@NotNull Event event) {
        final GC gc = event.gc;
        final Rectangle area = getClientArea();
        gc.setBackground(text.getBackground());
        gc.fillRectangle(area);
        final int height = area.height;
        if (!(firstVisible == 0 && lastVisible == 0)) {
            gc.setBackground(text.getSelectionBackground());
            gc.setAlpha(60);
            final int top = toY(firstVisible, height);
            // Uses lastVisible + 1 so the band also covers the last visible line.
            final int bottom = toY(lastVisible + 1, height);
            gc.fillRectangle(0, top, area.width, Math.max(2, bottom - top));
            gc.setAlpha(255);
        }
        if (marks != null) {
            for (OverviewMarks.Mark mark : marks.getMarks()) {
                gc.setBackground(mark.color);
                final int top = toY(mark.firstLine, height);
                gc.fillRectangle(1, top, area.width - 2, Math.max(2, toY(mark.lastLine, height) - top));
            }
        }
        gc.setBackground(getForeground());
        for (Integer line : markedLines) {
            gc.fillRectangle(2, toY(line, height), area.width - 4, 2);
        }
    }

    private void scrollTo(@NotNull Event event) {
        if (event.button != 1 || getClientArea().height <= 0) {
            return;
        }
        final int line = (int) ((long) event.y * lineCount / getClientArea().height);
        final int visibleLines = Math.max(1, lastVisible - firstVisible);
        // Puts the top index half a visible page above the clicked line, clamped at 0, so that
        // line ends up near the middle.
        text.setTopIndex(Math.max(0, line - visibleLines / 2));
        text.notifyListeners(SWT.Resize, new Event());
    }
}
