package norterex;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

/**
 * Fills a menu (or toolbar) with the actions of a window.
 */
public interface MenuProvider {
    void fill(@NotNull Menu menu);
}
