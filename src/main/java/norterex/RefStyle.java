package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How the marker in front of a repository tree label looks: a dot whose color tells the node's
 * state and whose size tells how directly the node is reached (0, 1 or 2), optionally bold.
 */
public final class RefStyle {

    private static final int SIZE = 9;

    public static final RefStyle PLAIN = new RefStyle(ColorSetting.gray(160), 0, false);
    public static final RefStyle OPERATION = new RefStyle(ColorSetting.ANCHOR, 2, true);
    public static final RefStyle MISSING = new RefStyle(ColorSetting.BAD, 2, false);
    public static final RefStyle DEFECT = new RefStyle(ColorSetting.BAD, 2, true);

    @NotNull
    private final ColorSetting color;
    private final int reach;
    private final boolean bold;

    private RefStyle(@NotNull ColorSetting color, int reach, boolean bold) {
        this.color = color;
        this.reach = reach;
        this.bold = bold;
    }

    /**
     * The style of a node in the given state, reached directly (2), indirectly (1) or not (0).
     */
    @NotNull
    public static RefStyle of(@Nullable NodeState state, int reach) {
        return new RefStyle(reach > 0 ? ColorSetting.GOOD : ColorSetting.DONE_BASE, reach, false);
    }

    @NotNull
    public RefStyle withBold(boolean bold) {
        return bold == this.bold ? this : new RefStyle(color, reach, bold);
    }

    /**
     * The marker to draw; a root node's marker is drawn with an outline.
     */
    @NotNull
    public EventHandler build(int position, boolean root) {
        return new Marker(this, root);
    }

    private static final class Marker implements EventHandler {
        private final RefStyle style;
        private final boolean root;

        Marker(RefStyle style, boolean root) {
            this.style = style;
            this.root = root;
        }

        @Override
        public void draw(int x, int y, int height, @NotNull Event event) {
            final GC gc = event.gc;
            if (gc == null) {
                return;
            }
            // Unreached nodes get a small dot, directly reached ones a full one.
            final int diameter = SIZE - 2 * (2 - Math.max(0, Math.min(2, style.reach)));
            final int left = x + (SIZE - diameter) / 2;
            final int top = y + (height - diameter) / 2;
            final Color fill = style.color.getColor();
            try {
                gc.setBackground(fill);
                gc.fillOval(left, top, diameter, diameter);
                if (root || style.bold) {
                    gc.setForeground(event.display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
                    gc.setLineWidth(style.bold ? 2 : 1);
                    gc.drawOval(left, top, diameter, diameter);
                    gc.setLineWidth(1);
                }
            } finally {
                fill.dispose();
            }
        }

        @Override
        public int getWidth() {
            return SIZE;
        }

        @Override
        public int getHeight() {
            return SIZE;
        }
    }
}
