package norterex;

/**
 * The command that detaches the focused view into a window of its own.
 */
public final class StandaloneAction {
    public static final Action ID = Action.create("windowDetachView");
    public static final String TITLE = "Detach View";
    public static final String GROUP = "Window ";

    private StandaloneAction() {
    }
}
