package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Shows or hides controls together; hidden controls take no room in their grid.
 */
abstract class VisibilityToggle {

    private final List<Control> controls = new ArrayList<>();

    /**
     * Whether the controls are shown when they start being tracked.
     */
    protected abstract boolean isShown();

    void track(@NotNull Control control) {
        controls.add(control);
        apply(control, isShown());
    }

    void update(boolean visible) {
        for (Control control : controls) {
            if (!control.isDisposed()) {
                apply(control, visible);
                control.getParent().layout(true, true);
            }
        }
    }

    private static void apply(@NotNull Control control, boolean visible) {
        control.setVisible(visible);
        final Object data = control.getLayoutData();
        if (data instanceof GridData) {
            ((GridData) data).exclude = !visible;
        }
    }
}
