/*
 * Hooks a text editor's widget so that the editor's hasFocus flag follows the widget's focus, and
 * so that each paint draws the editor's line markers and then its line painters over the visible
 * lines. The markers and decorators lists are read on every paint, so a change to them shows on
 * the next repaint. When both lists are empty, a paint does nothing extra.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * Tracks the focus of a text editor and paints its line markers and line painters over the text.
 */
final class TextEditorSupport {

    /**
     * Width in pixels of the strip that a marker fills at the left edge of the client area.
     */
    private static final int MARKER_WIDTH = 3;

    private TextEditorSupport() {
    }

    static void install(@NotNull TextEditorBase editor, @NotNull ColorScheme colorScheme) {
        final StyledText widget = editor.getTextWidget();
        widget.addListener(SWT.FocusIn, e -> editor.hasFocus = true);
        widget.addListener(SWT.FocusOut, e -> editor.hasFocus = false);
        widget.addListener(SWT.Paint, e -> paint(editor, e));
    }

    private static void paint(@NotNull TextEditorBase editor, @NotNull Event event) {
        if (editor.markers.isEmpty() && editor.decorators.isEmpty()) {
            return;
        }
        final StyledText widget = editor.getTextWidget();
        final GC gc = event.gc;
        final int firstLine = editor.getFirstVisibleLine();
        // Clamped to the widget's last line index, so a visible range that runs past the end of
        // the text never asks for the pixels of lines that do not exist.
        final int lastLine = Math.min(editor.getLastVisibleLine(), widget.getLineCount() - 1);
        final Rectangle area = widget.getClientArea();

        for (LineMarker marker : (List<LineMarker>) editor.markers) {
            gc.setBackground(marker.getColor());
            for (int line = firstLine; line <= lastLine; line++) {
                if (marker.isMarked(line)) {
                    final int y = widget.getLinePixel(line);
                    // The height runs to the top of the next line, so a wrapped or taller line is
                    // fully covered. The last line has no next line, so the widget's line height
                    // is used instead.
                    final int height = line + 1 < widget.getLineCount() ? widget.getLinePixel(line + 1) - y : widget.getLineHeight();
                    gc.fillRectangle(area.x, y, MARKER_WIDTH, height);
                }
            }
        }

        // Painters run after all markers, so they draw on top of them, and each painter gets the
        // same visible range.
        for (LinePainter painter : (List<LinePainter>) editor.decorators) {
            painter.paint(gc, editor, firstLine, lastLine);
        }
    }
}
