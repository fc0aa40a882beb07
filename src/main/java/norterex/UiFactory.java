package norterex;

/**
 * The actions and menus of a window that its toolbar can be built from; the toolbar page offers
 * them for customizing.
 */
public interface UiFactory {
}
