/*
 * Defines one colored square marker per file change state. getIcon builds a Marker with the
 * state's color on first use and returns the same handler afterwards.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * Status marker shown in front of a file name: a small filled square in the color of the state.
 */
public enum FileStateIcon {
    CLEAN(160, 160, 160),
    MODIFIED(52, 101, 164),
    ADDED(78, 154, 6),
    REMOVED(204, 0, 0),
    RENAMED(117, 80, 123),
    COPIED(6, 152, 154);

    /**
     * The square is 8 pixels. The width adds 4 because the square is drawn 2 pixels in from x,
     * which leaves a 2-pixel gap on each side.
     */
    private static final int SIZE = 8;
    private static final int WIDTH = SIZE + 4;

    private final int red;
    private final int green;
    private final int blue;
    private EventHandler icon;

    FileStateIcon(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /**
     * Synchronized so that concurrent first calls create only one Marker and one Color per
     * constant.
     */
    @NotNull
    public synchronized EventHandler getIcon() {
        if (icon == null) {
            icon = new Marker(new Color(red, green, blue));
        }
        return icon;
    }

    private static final class Marker implements EventHandler {
        private final Color color;

        Marker(Color color) {
            this.color = color;
        }

        // The square is centered vertically within the given height.
        @Override
        public void draw(int x, int y, int height, @NotNull Event event) {
            final GC gc = event.gc;
            final Color background = gc.getBackground();
            gc.setBackground(color);
            // For a height of 20 the square starts at y + 6; a height below 8 clamps the offset to
            // 0.
            gc.fillRectangle(x + 2, y + Math.max(0, (height - SIZE) / 2), SIZE, SIZE);
            // Restores the previous background so that later drawing with the same GC is not
            // tinted.
            gc.setBackground(background);
        }

        @Override
        public int getWidth() {
            return WIDTH;
        }

        @Override
        public int getHeight() {
            return SIZE;
        }
    }
}
