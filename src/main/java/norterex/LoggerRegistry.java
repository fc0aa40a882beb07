package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the loggers of the application's areas, named "norterex." plus the area.
 */
public final class LoggerRegistry {

    private LoggerRegistry() {
    }

    @NotNull
    public static JdkLogger getLogger(@NotNull String area) {
        return LoggerFactory.getLogger("norterex." + area);
    }
}
