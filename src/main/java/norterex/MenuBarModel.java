package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The menus of a window's menu bar, left to right; complete() ends adding.
 */
public final class MenuBarModel {

    private final List<MenuModel> menus = new ArrayList<>();
    private boolean complete;

    public void add(@NotNull MenuModel menu) {
        Assertions.assertTrue(!complete);
        menus.add(menu);
    }

    public void complete() {
        complete = true;
    }

    public boolean isComplete() {
        return complete;
    }

    @NotNull
    public List<MenuModel> getMenus() {
        return Collections.unmodifiableList(menus);
    }
}
