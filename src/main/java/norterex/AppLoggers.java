/*
 * Builds a new AppLogger around the JdkLogger of the given name on each call; get is the same call
 * under a shorter name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Hands out named loggers.
 */
public final class AppLoggers {

    private AppLoggers() {
    }

    @NotNull
    public static AppLogger getLogger(@NotNull String name) {
        return new AppLogger(LoggerFactory.getLogger(name));
    }

    @NotNull
    public static AppLogger get(@NotNull String name) {
        return getLogger(name);
    }
}
