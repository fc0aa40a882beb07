package norterex;

/**
 * Keys of the window actions a log window takes from its host.
 */
public final class ActionKeys {
    /** Whether the window offers undo of the last text edit. */
    public static final boolean SHOW_EXTRA = true;
    public static final Action LEFT_ACTION = Action.create("undo");
    public static final Action RIGHT_ACTION = Action.create("redo");
    public static final Action BOTH_ACTION = Action.create("find");
    /** The host's refresh replaces the window's own. */
    public static final Action REFRESH_ACTION = CommandIds.refresh;

    private ActionKeys() {
    }
}
