package norterex;

/**
 * The commands that a repository manager adds to a repository window besides the window's own;
 * the first one is offered in debug mode only.
 */
public final class OptionalCommandIds {

    public static final boolean ENABLED = Settings.isDebug();

    public static final Action EXTRA_ONE = Action.create("repositoryExtraOne");
    public static final Action EXTRA_TWO = Action.create("repositoryExtraTwo");
    public static final Action EXTRA_THREE = Action.create("repositoryExtraThree");

    private OptionalCommandIds() {
    }
}
