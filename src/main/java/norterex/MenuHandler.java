package norterex;

/**
 * Contributes menu items of a view to the window's menus.
 */
public interface MenuHandler extends ItemProvider {
}
