package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The commands of the application windows themselves.
 */
public final class WindowActions {

    public static final Action CLOSE = Action.create("windowClose");
    /** Ctrl+W, or Command+W on macOS. */
    public static final int CLOSE_MODIFIERS = PlatformKeys.PRIMARY_MODIFIER;
    public static final int CLOSE_KEY = 'W';

    private WindowActions() {
    }

    /** Enters the window commands that no view registers in the table. */
    public static void registerActions(@NotNull ActionTable table) {
        table.add(CommandIds.windowEditor, "Activate Editor");
    }
}
