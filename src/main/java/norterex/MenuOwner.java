package norterex;

/**
 * Something that shows a popup menu, e.g. a view; the menu's populator is made for it.
 */
public interface MenuOwner {
}
