package norterex;

/**
 * The View > Toolbar entry of a window; it follows whether the toolbar is shown.
 */
public abstract class MenuController extends ToolBarAction {

    /**
     * Brings the entry in line with the window.
     */
    public abstract void update();
}
