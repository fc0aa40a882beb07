/*
 * Builds a narrow, double-buffered SWT composite that paints a vertical text label followed by a
 * small triangle, and runs an action when it is clicked with the left button. The text is rotated
 * to read upward or downward depending on the side flag. The constructor sizes the control from
 * the text extent and installs one listener for mouse down, mouse up, paint and resize. Mouse down
 * records the press point that mouse up checks before performing the action. The tooltip is
 * refreshed whenever the action reports a "ToolTip" or "Keystroke" property change.
 */
package norterex;

import com.miratra.common.gui.theme.ThemeStyles;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.Nullable;

/**
 * A narrow button showing rotated text followed by a small arrow.
 */
final class ChangesSideButton {

    private final Control button;
    private final String text;
    private final Color color;
    /**
     * Location of the pending left-button press, or null when there is none; isClick returns false
     * while it is null.
     */
    private Point pressPoint;


    public ChangesSideButton(String text, boolean left, ActionBase action, ControlColorProvider colorProvider,
            Composite parent) {
        this.text = text;

        button = new Composite(parent, SWT.DOUBLE_BUFFERED);
        ThemeStyles.apply("changesSideButton", button);

        // The size swaps text width and height because the text is drawn rotated: the control is
        // as wide as one text line and as tall as the text plus the arrow.
        Layouts.setSize(button, this.computeButtonSize());
        final Listener listener = (Event e) -> {
            switch (e.type) {
                case SWT.MouseDown:
                    // A press with any other button stores null, so the following release cannot
                    // count as a click.
                    pressPoint = getClickPoint(e);
                    break;
                case SWT.MouseUp:
                    // A release counts as a click only after a recorded left press, at most 9
                    // pixels away from it and inside the control; in any other case the stored
                    // press is dropped.
                    if (isClick(e)) {
                        action.perform();
                    } else {
                        pressPoint = null;
                    }
                    break;
                case SWT.Paint:
                    paintButton(left, text, e.gc);
                    break;
                case SWT.Resize:
                    // Painting centres the text on the current height, so the whole control is
                    // repainted after every resize.
                    button.redraw();
                    break;
            }
        };

        button.addListener(SWT.MouseDown, listener);
        button.addListener(SWT.MouseUp, listener);
        button.addListener(SWT.Paint, listener);
        button.addListener(SWT.Resize, listener);

        // The paint handler reads this colour and skips drawing once it has been disposed.
        color = colorProvider.getColor(button);

        // Only these two property keys change the tooltip text; other property changes are
        // ignored.
        action.addPropertyListener((String key) -> {
            if (key.equals("ToolTip") || key.equals("Keystroke")) {
                button.setToolTipText(action.getToolTip());
            }
        });
    }

    public Control getControl() {
        return button;
    }

    @Nullable
    private Point getClickPoint(Event e) {
        if (e.button != 1) {
            return null;
        }
        return new Point(e.x, e.y);
    }

    private boolean isClick(Event e) {
        if (pressPoint == null) {
            return false;
        }
        if (e.button != 1
                || Geometry.distance(pressPoint.x, pressPoint.y, e.x, e.y) > 9) {
            return false;
        }

        final Point size = button.getSize();
        return MathUtil.isInRange(0L, e.x, size.x)
                && MathUtil.isInRange(0L, e.y, size.y);
    }

    private Point computeButtonSize() {
        // A temporary GC measures the text with the button's font and is disposed in the finally
        // block even if measuring fails.
        GC gc = new GC(button);
        final Point textExtent;
        try {
            gc.setAntialias(SWT.ON);
            gc.setFont(button.getFont());
            textExtent = gc.stringExtent(text);
        } finally {
            gc.dispose();
        }
        int iconSize = textExtent.y;
        // Example: a text extent of 60x14 gives iconSize 14 and length 60 + 4 + 14 = 78, so the
        // control becomes 15 wide and 80 tall.
        int width = textExtent.x + 4 + iconSize;

        return new Point(iconSize + 1, width + 2);
    }

    private void paintButton(boolean left, String text, GC gc) {
        // Paint events can arrive after the colour is disposed; painting stops early in that case.
        if (color.isDisposed()) {
            return;
        }

        final Point size = button.getSize();
        final FontMetrics fm = gc.getFontMetrics();
        int descent = fm.getDescent();

        final Point textExtent = gc.stringExtent(text);

        int iconSize = textExtent.y;
        int width = textExtent.x + 4 + iconSize;

        // Draws a one-pixel line in the colour along the right edge when left is set, otherwise
        // along the left edge.
        int x = left ? size.x - 1 : 0;
        gc.setBackground(color);
        gc.fillRectangle(x, 0, 1, size.y);

        gc.setAntialias(SWT.ON);
        Transform transform = new Transform(gc.getDevice());
        if (left) {
            // Rotating by -90 turns text upward, so the origin moves down by the full length of
            // text and arrow to keep both inside the centred span.
            transform.translate(0, (size.y - width) / 2 + width);
            transform.rotate(-90);
        } else {
            // Rotating by 90 turns the text downward and puts its glyphs to the left of the
            // origin, so the origin is moved right by the text height plus 2. Example: a height of
            // 100 and a length of 78 start the text 11 pixels down.
            transform.translate(textExtent.y + 2, (size.y - width) / 2);
            transform.rotate(90);
        }
        gc.setTransform(transform);

        gc.drawString(text, 0, 0, true);

        // small arrow after the text
        gc.setBackground(gc.getForeground());
        // In rotated coordinates the arrow is centred 4 pixels after the text. Its base lies on
        // the text baseline (height minus descent) and its tip sits at y = 1. Example: 60x14 text
        // gives a centre at 71 and a base from 64 to 78.
        x = textExtent.x + 4 + iconSize / 2;
        int[] pointList = new int[] {
                x - iconSize / 2, textExtent.y - descent,
                x + iconSize / 2, textExtent.y - descent,
                x, 1
        };
        gc.fillPolygon(pointList);

        // The transform is removed from the GC before it is disposed, so later drawing on this GC
        // is unrotated.
        gc.setTransform(null);
        transform.dispose();
    }
}
