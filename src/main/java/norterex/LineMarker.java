package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * Marks lines of a text editor with a colored bar at the left edge.
 */
public interface LineMarker {

    boolean isMarked(int line);

    @NotNull
    Color getColor();
}
