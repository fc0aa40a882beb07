package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The user interface the application runs in.
 */
public interface UIContext {

    @NotNull
    Display getDisplay();
}
