package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * What the main panel of a project view shows; it builds the panel's control.
 */
public interface PanelModel {

    @NotNull
    Control createControl(@NotNull PanelOptions options, @NotNull Composite parent);
}
