package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the commands a log window receives by its registry's handlers.
 */
public class LogCommandHandler extends CommandHandler {
    public LogCommandHandler(@NotNull ActionRegistryBase registry) {
        super(registry);
    }
}
