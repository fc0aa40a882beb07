package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The label columns of several grids that are laid out with one common width, so the fields
 * beside them line up across the grids.
 */
public final class LabelGroup implements LayoutParent {
    private final List<Control> controls = new ArrayList<>();

    public void add(@NotNull Control control) {
        controls.add(control);
    }

    /**
     * The widest preferred width of the group's controls that are not disposed.
     */
    public int getWidth() {
        int width = 0;
        for (Control control : controls) {
            if (!control.isDisposed()) {
                width = Math.max(width, control.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
            }
        }
        return width;
    }
}
