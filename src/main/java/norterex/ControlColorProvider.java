package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Gives the color a control is painted with, e.g. from the theme of its display.
 */
@FunctionalInterface
public interface ControlColorProvider {

    @NotNull
    Color getColor(@NotNull Control control);
}
