package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Offers the menu items of a view to a visitor, which adds them to menus and tool bars.
 */
public interface ItemProvider {
    void accept(@NotNull ItemVisitor visitor);
}
