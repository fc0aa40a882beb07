package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * An input control of a dialog or page: the dialog enables it and checks its value.
 */
public interface Editor {

    @NotNull
    Control getControl();

    void setEnabled(boolean enabled);
}
