package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Short access to the named loggers of {@link LoggerFactory}.
 */
public final class Loggers {

    private Loggers() {
    }

    @NotNull
    public static JdkLogger getLogger(@NotNull String name) {
        return LoggerFactory.getLogger(name);
    }

    @NotNull
    public static JdkLogger get(@NotNull String name) {
        return LoggerFactory.getLogger(name);
    }
}
