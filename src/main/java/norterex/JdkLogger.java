/*
 * Adapts a java.util.logging Logger to the LevelLogger calls. Each method passes its message, and
 * any throwable, straight to the wrapped logger at one fixed level, so filtering and output are
 * left to that logger's level and handlers. The is...Enabled checks ask the same logger, so
 * callers can skip building costly messages; the Supplier overloads do that skipping inside the
 * logger.
 */
package norterex;

import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A named logger of the application; the levels trace, debug, info, warn and error map to the
 * java.util.logging levels FINEST, FINE, INFO, WARNING and SEVERE.
 */
public final class JdkLogger implements LevelLogger {

    @NotNull
    private final Logger logger;

    /**
     * Package-private, so instances come only from code in this package that already holds the
     * java.util.logging logger.
     */
    JdkLogger(@NotNull Logger logger) {
        this.logger = logger;
    }

    @NotNull
    public String getName() {
        return logger.getName();
    }

    /**
     * Tells whether FINEST records would pass the logger's effective level, which may be inherited
     * from a parent logger.
     */
    public boolean isTraceEnabled() {
        return logger.isLoggable(Level.FINEST);
    }

    public boolean isDebugEnabled() {
        return logger.isLoggable(Level.FINE);
    }

    public boolean isInfoEnabled() {
        return logger.isLoggable(Level.INFO);
    }

    public void trace(@Nullable String message) {
        logger.log(Level.FINEST, message);
    }

    public void trace(@Nullable String message, @Nullable Throwable throwable) {
        logger.log(Level.FINEST, message, throwable);
    }

    /**
     * The message is only built when trace output is enabled.
     */
    public void trace(@NotNull Supplier<String> message) {
        logger.log(Level.FINEST, message);
    }

    public void debug(@Nullable String message) {
        logger.log(Level.FINE, message);
    }

    public void debug(@Nullable String message, @Nullable Throwable throwable) {
        logger.log(Level.FINE, message, throwable);
    }

    /**
     * The message is only built when debug output is enabled.
     */
    public void debug(@NotNull Supplier<String> message) {
        logger.log(Level.FINE, message);
    }

    /**
     * Only delegates to debug(Supplier), so both behave alike.
     */
    public void debugLazy(@NotNull Supplier<String> message) {
        debug(message);
    }

    public void info(@Nullable String message) {
        logger.log(Level.INFO, message);
    }

    public void info(@Nullable String message, @Nullable Throwable throwable) {
        logger.log(Level.INFO, message, throwable);
    }

    public void warn(@Nullable String message) {
        logger.log(Level.WARNING, message);
    }

    public void warn(@Nullable String message, @Nullable Throwable throwable) {
        logger.log(Level.WARNING, message, throwable);
    }

    public void error(@Nullable String message) {
        logger.log(Level.SEVERE, message);
    }

    public void error(@Nullable String message, @Nullable Throwable throwable) {
        logger.log(Level.SEVERE, message, throwable);
    }

    /**
     * A throwable with no message is logged with the text "null", since String.valueOf turns the
     * null message into that string; the stack trace still goes with the record.
     */
    public void error(@NotNull Throwable throwable) {
        logger.log(Level.SEVERE, String.valueOf(throwable.getMessage()), throwable);
    }
}
