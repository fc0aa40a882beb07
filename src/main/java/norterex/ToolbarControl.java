package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A toolbar that is placed as one control.
 */
public interface ToolbarControl {

    @NotNull
    Control getControl();
}
