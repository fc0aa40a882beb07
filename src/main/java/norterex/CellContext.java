/*
 * Immutable record of where one tree cell is painted, built directly or taken from a paint event.
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where a cell of a tree is drawn: its bounds, the graphics context and whether it is selected.
 */
public final class CellContext {

    @NotNull
    private final Rectangle bounds;
    /**
     * Null when the event carried no graphics context.
     */
    @Nullable
    private final GC gc;
    private final boolean selected;

    public CellContext(@NotNull Rectangle bounds, @Nullable GC gc, boolean selected) {
        this.bounds = bounds;
        this.gc = gc;
        this.selected = selected;
    }

    @NotNull
    static CellContext of(@NotNull Event event, boolean selected) {
        // Copies the event's x, y, width and height into a new Rectangle; the gc is kept as given
        // and may be null.
        return new CellContext(new Rectangle(event.x, event.y, event.width, event.height), event.gc, selected);
    }

    @NotNull
    public Rectangle getBounds() {
        return bounds;
    }

    @Nullable
    public GC getGC() {
        return gc;
    }

    public boolean isSelected() {
        return selected;
    }
}
