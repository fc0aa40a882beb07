package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

/**
 * Sets the content of a tooltip for the pointer location, in control coordinates.
 */
@FunctionalInterface
public interface TooltipContentProvider {

    void update(@NotNull Point location);
}
