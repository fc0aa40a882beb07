package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the handlers of the commands a window receives from outside, e.g. from keyboard
 * shortcuts.
 */
public class CommandHandler {
    @NotNull
    private final ActionRegistryBase registry;

    public CommandHandler(@NotNull ActionRegistryBase registry) {
        this.registry = registry;
    }

    public boolean canHandle(@NotNull Action command) {
        return registry.getHandler(command) != null;
    }

    @Nullable
    public ActionBase getHandler(@NotNull Action command) {
        return registry.getHandler(command);
    }
}
