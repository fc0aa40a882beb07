package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * A separator between rows of a grid: a horizontal line. One spacer may be used for several
 * rows; each row gets its own line.
 */
public final class GridSpacer {

    @NotNull
    Control createControl(@NotNull Composite parent) {
        return new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
    }
}
