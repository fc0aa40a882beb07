package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The theme colors of a display, under the name the graph and list code use for them.
 */
public final class DisplayRef extends ColorSettings {

    public DisplayRef(@NotNull Display display) {
        super(display);
    }
}
