/*
 * Base for graph painters. Subclasses must supply beginPaint, paintCell, reset and describe, while
 * paintOverlay and decorate do nothing by default. Each painter also carries enabled and visible
 * flags, both true initially, and a package-visible row index.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public abstract class Painter {

    protected Painter() {
    }

    /**
     * Called at the start of a paint pass with the model and height; the returned result must not
     * be null.
     */
    @NotNull
    protected abstract PaintResult beginPaint(final @NotNull GraphModel model, final int height, final boolean prepare, final org.eclipse.swt.graphics.GC gc, final Display display, final Event event);

    protected void paintOverlay(final List resources, final int paintTime, final int cursor, final int count, final int editable, final boolean active, final boolean background, final Color validityStyle, final Color borderColor, final org.eclipse.swt.graphics.GC gc, final Event event) {
    }

    protected abstract void paintCell(final GraphRow elementRow, final @NotNull GraphModel graphModel, final int preferredWidth, final int availableWidth, final int x, final int y, final int paintHeight, final int top, final boolean errorState, final boolean hasFocus, final boolean paintVisible, final Color validityStyle, final Color borderColor, final org.eclipse.swt.graphics.GC gc, final Display display, final Event event);

    protected abstract void reset();

    protected void decorate(final GraphRow revision, final int row, final Renderer renderer, final BooleanFlag showDetails) {
    }

    /**
     * Appends text for the given row to output rather than returning it.
     */
    public abstract void describe(final GraphRow row, final StringBuilder output);

    public boolean getEnabled() {
        return this.enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getVisible() {
        return this.visible;
    }

    public void setVisible(final boolean visible) {
        this.visible = visible;
    }
    boolean enabled = true;
    private boolean visible = true;
    /**
     * Package-visible field with no accessor here; it starts at zero.
     */
    int rowIndex;
}
