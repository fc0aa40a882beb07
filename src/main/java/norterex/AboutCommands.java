package norterex;

/**
 * The command that searches the commands of the menus by name.
 */
public final class AboutCommands {
    public static final Action find = Action.create("findCommand");
    public static final String label = "Find Command";

    private AboutCommands() {
    }
}
