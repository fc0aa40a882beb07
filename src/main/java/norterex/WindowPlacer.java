package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;

/**
 * Finds a position for a new window where no other window's top-left corner is, cascading from
 * the top-left of the display area.
 */
public final class WindowPlacer {
    private static final int STEP = 24;

    private final Rectangle area;
    private final List<Rectangle> occupied = new ArrayList<>();

    public WindowPlacer(@NotNull Rectangle area) {
        this.area = area;
    }

    public void addOccupied(@NotNull Rectangle bounds) {
        occupied.add(bounds);
    }

    /**
     * The first cascade position whose corner is not used by another window and where a window of
     * the size still fits; the top-left of the area when there is none.
     */
    @NotNull
    public Point findPosition(@NotNull Point size) {
        for (int x = area.x, y = area.y;
             x + size.x <= area.x + area.width && y + size.y <= area.y + area.height;
             x += STEP, y += STEP) {
            if (!isCornerUsed(x, y)) {
                return new Point(x, y);
            }
        }
        return new Point(area.x, area.y);
    }

    private boolean isCornerUsed(int x, int y) {
        for (Rectangle bounds : occupied) {
            if (Math.abs(bounds.x - x) < STEP && Math.abs(bounds.y - y) < STEP) {
                return true;
            }
        }
        return false;
    }
}
