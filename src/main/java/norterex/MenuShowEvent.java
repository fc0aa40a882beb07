package norterex;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

/**
 * Tells that a menu is about to be shown.
 */
public interface MenuShowEvent {

    @NotNull
    Menu getMenu();
}
