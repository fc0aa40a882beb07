package norterex;

import java.util.logging.Handler;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Hands out the named loggers; handlers added here receive the records of every logger.
 */
public final class LoggerFactory {

    private LoggerFactory() {
    }

    @NotNull
    public static JdkLogger getLogger(@NotNull String name) {
        return new JdkLogger(Logger.getLogger(name));
    }

    @NotNull
    public static JdkLogger createLogger(@NotNull String name) {
        return getLogger(name);
    }

    public static void addHandler(@NotNull Handler handler) {
        Logger.getLogger("").addHandler(handler);
    }
}
