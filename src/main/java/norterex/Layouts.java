package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * Helpers for measuring and placing controls, in absolute layouts and through grid layout data.
 */
public final class Layouts {

    private Layouts() {
    }

    // ---- measuring ---------------------------------------------------------------------------

    @NotNull
    public static Point computeSize(@NotNull Control control, boolean changed) {
        return control.computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
    }

    @NotNull
    public static Point measure(@NotNull Control control, boolean changed) {
        return computeSize(control, changed);
    }

    @NotNull
    public static Point getPreferredSize(@NotNull Control control) {
        return control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    }

    @NotNull
    public static Point preferredSize(@NotNull Control control) {
        return getPreferredSize(control);
    }

    /**
     * The minimum size set in the control's grid data; the preferred size where none is set.
     */
    @NotNull
    public static Point minimumSize(@NotNull Control control) {
        final Point preferred = getPreferredSize(control);
        final GridData data = control.getLayoutData() instanceof GridData ? (GridData) control.getLayoutData() : null;
        if (data == null) {
            return preferred;
        }
        return new Point(data.minimumWidth > 0 ? data.minimumWidth : preferred.x,
                         data.minimumHeight > 0 ? data.minimumHeight : preferred.y);
    }

    /**
     * The space SWT controls draw around their visible part; SWT places controls by their visible
     * bounds, so there is none.
     */
    @NotNull
    public static Margins getMargins(@NotNull Control control) {
        return Margins.NONE;
    }

    // ---- absolute placement ------------------------------------------------------------------

    public static void setBounds(int x, int y, int width, int height, @NotNull Control control) {
        control.setBounds(x, y, width, height);
    }

    public static void place(int x, int y, int width, int height, @NotNull Control control) {
        control.setBounds(x, y, width, height);
    }

    /**
     * Places the control with its preferred size into a cell. The size may shrink to the cell
     * and grow to fill it, per axis; a control lower than its cell is centered vertically.
     */
    public static void place(@NotNull Control control, int width, int height, int cellX, int cellY, int cellWidth,
                             int cellHeight, boolean shrinkX, boolean shrinkY, boolean growX, boolean growY) {
        int w = width;
        int h = height;
        if (shrinkX) {
            w = Math.min(w, cellWidth);
        }
        if (growX) {
            w = Math.max(w, cellWidth);
        }
        if (shrinkY) {
            h = Math.min(h, cellHeight);
        }
        if (growY) {
            h = Math.max(h, cellHeight);
        }
        final int y = h < cellHeight ? cellY + (cellHeight - h) / 2 : cellY;
        control.setBounds(cellX, y, Math.max(0, w), Math.max(0, h));
    }

    // ---- grid layout data --------------------------------------------------------------------

    @NotNull
    public static Composite createComposite(@NotNull Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        return composite;
    }

    /**
     * Lets the control take the width of its cell, vertically centered.
     */
    public static void applyDefaults(@NotNull Control control) {
        final GridData data = gridData(control);
        data.horizontalAlignment = SWT.FILL;
        data.verticalAlignment = SWT.CENTER;
        data.grabExcessHorizontalSpace = true;
    }

    /**
     * Lets the control fill its cell and take the excess space in both directions.
     */
    public static void fill(@NotNull Control control) {
        final GridData data = gridData(control);
        data.horizontalAlignment = SWT.FILL;
        data.verticalAlignment = SWT.FILL;
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
    }

    /**
     * An icon label keeps its image size and is centered in its cell.
     */
    public static void configureLabel(@NotNull Label label) {
        final GridData data = gridData(label);
        data.horizontalAlignment = SWT.CENTER;
        data.verticalAlignment = SWT.CENTER;
        data.grabExcessHorizontalSpace = false;
        data.grabExcessVerticalSpace = false;
    }

    public static void setSizeHint(@NotNull Control control, @NotNull Point size) {
        final GridData data = gridData(control);
        data.widthHint = size.x;
        data.heightHint = size.y;
    }

    public static void setMinimumSize(@NotNull Control control, @NotNull Point size) {
        final GridData data = gridData(control);
        data.minimumWidth = size.x;
        data.minimumHeight = size.y;
    }

    /**
     * Fixes the size the layout gives the control.
     */
    public static void setSize(@NotNull Control control, @NotNull Point size) {
        setSizeHint(control, size);
        control.setSize(size);
    }

    @NotNull
    private static GridData gridData(@NotNull Control control) {
        final Object data = control.getLayoutData();
        if (data instanceof GridData) {
            return (GridData) data;
        }
        final GridData gridData = new GridData();
        control.setLayoutData(gridData);
        return gridData;
    }
}
