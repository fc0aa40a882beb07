/*
 * Writes each entry of a named log twice: first to the logger looked up by that name, then to the
 * shared repository from LogFactory, with level, name, message and throwable. The level methods do
 * both steps, log picks one of them by level, and stackTrace turns a throwable's printed trace
 * into a string.
 */
package norterex;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A named log of the application. Entries go to the logger of the same name and to the log
 * repository, which keeps the recent entries and copies them to the added appenders.
 */
public final class Log {

    private final String name;
    private final JdkLogger logger;

    Log(@NotNull String name) {
        this.name = name;
        this.logger = LoggerFactory.getLogger(name);
    }

    @NotNull
    public String getName() {
        return name;
    }

    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    public void debug(@NotNull String message) {
        logger.debug(message);
        // The repository records the entry even when the logger's debug level is off;
        // isDebugEnabled only reports the logger's setting.
        LogFactory.getRepository().record(LogLevel.DEBUG, name, message, null);
    }

    public void info(@NotNull String message) {
        logger.info(message);
        LogFactory.getRepository().record(LogLevel.INFO, name, message, null);
    }

    public void warn(@NotNull String message, @Nullable Throwable throwable) {
        // The throwable is passed to the logger only when present, while the repository gets it
        // either way, possibly null.
        if (throwable != null) {
            logger.warn(message, throwable);
        } else {
            logger.warn(message);
        }
        LogFactory.getRepository().record(LogLevel.WARN, name, message, throwable);
    }

    public void error(@NotNull Throwable throwable) {
        // String.valueOf turns a null message into the text "null", so the message argument stays
        // non-null.
        error(String.valueOf(throwable.getMessage()), throwable);
    }

    public void error(@NotNull String message, @Nullable Throwable throwable) {
        if (throwable != null) {
            logger.error(message, throwable);
        } else {
            logger.error(message);
        }
        LogFactory.getRepository().record(LogLevel.ERROR, name, message, throwable);
    }

    public void log(@NotNull LogLevel level, @NotNull String message) {
        switch (level) {
            case DEBUG:
                debug(message);
                break;
            case INFO:
                info(message);
                break;
            case WARN:
                warn(message, null);
                break;
            // Any level other than DEBUG, INFO and WARN, ERROR included, is logged as an error
            // without a throwable.
            default:
                error(message, null);
                break;
        }
    }

    static String stackTrace(@NotNull Throwable throwable) {
        StringWriter out = new StringWriter();
        throwable.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
