package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Place for a toolbar that is created later: whoever creates the toolbar puts its control here.
 */
public final class ToolBarSlot {
    @Nullable
    private Control control;

    private ToolBarSlot() {
    }

    @NotNull
    public static ToolBarSlot create() {
        return new ToolBarSlot();
    }

    /** The toolbar's control, null until the toolbar is created. */
    @Nullable
    public Control getControl() {
        return control;
    }

    public void setControl(@NotNull Control control) {
        this.control = control;
    }
}
