package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fills a popup menu before it is shown, and is told when it is gone.
 */
public interface MenuSource {

    /**
     * @param location where the menu was asked for, in control coordinates; null when unknown
     */
    void populate(@NotNull Menu menu, @Nullable Point location);

    void menuDisposed(@NotNull Menu menu);
}
