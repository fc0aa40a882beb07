package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fills a context menu of a window with the window's commands (see {@link Updater}), and finds the
 * handlers of the commands the window receives from outside, e.g. from keyboard shortcuts.
 */
public abstract class CommandHandler extends Updater {
    /** The handlers of the window's commands, by command. */
    @NotNull
    private final ActionMap handlers;

    public CommandHandler(@NotNull ActionRegistryBase registry) {
        this.handlers = registry::getHandler;
    }

    /**
     * For a window whose commands are handled by the actions of its action map.
     */
    protected CommandHandler(@NotNull ActionMap handlers) {
        this.handlers = handlers;
    }

    public boolean canHandle(@NotNull Action command) {
        return handlers.getAction(command) != null;
    }

    @Nullable
    public ActionBase getHandler(@NotNull Action command) {
        return handlers.getAction(command);
    }
}
