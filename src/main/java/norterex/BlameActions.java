package norterex;

/**
 * The navigation commands of the Blame window; they are the commands of its "Go To" menu.
 */
public final class BlameActions {
    public static final Action NAVIGATE_HOME = Action.create("commit-first");
    public static final Action NAVIGATE_CHILD = Action.create("commit-next");
    public static final Action NAVIGATE_PARENT = Action.create("commit-previous");
    public static final Action NAVIGATE_END = Action.create("commit-last");
    public static final Action NAVIGATE_PAGE_UP = Action.create("commit-preceding-line");
    public static final Action NAVIGATE_BACK = Action.create("undo-goto");
    public static final Action LINE_HISTORY = Action.create("windowLineHistory");

    private BlameActions() {
    }
}
