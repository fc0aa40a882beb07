package norterex;

/**
 * The View > Toolbar entry of a window, which shows or hides its tool bar.
 */
public abstract class ToolBarAction extends ActionBase {
    protected ToolBarAction() {
        super("Toolbar");
    }
}
