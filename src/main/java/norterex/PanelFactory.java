package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Builds the main panel of a project view.
 */
public final class PanelFactory {

    private PanelFactory() {
    }

    @NotNull
    public static Control createPanel(@NotNull PanelModel model, @NotNull PanelOptions options, @NotNull Composite parent) {
        return model.createControl(options, parent);
    }
}
