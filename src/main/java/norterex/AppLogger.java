/*
 * Wraps a JdkLogger and forwards each call to it unchanged, so callers depend only on this small
 * set of levels. Null messages and throwables are passed on as they are.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A named logger.
 */
public final class AppLogger {

    @NotNull
    private final JdkLogger delegate;

    /**
     * Package-private: instances come from AppLoggers.
     */
    AppLogger(@NotNull JdkLogger delegate) {
        this.delegate = delegate;
    }

    public void debug(@Nullable String message) {
        delegate.debug(message);
    }

    public void info(@Nullable String message) {
        delegate.info(message);
    }

    public void warn(@Nullable String message) {
        delegate.warn(message);
    }

    public void warn(@Nullable String message, @Nullable Throwable t) {
        delegate.warn(message, t);
    }

    public void error(@Nullable String message) {
        delegate.error(message);
    }

    public void error(@Nullable String message, @Nullable Throwable t) {
        delegate.error(message, t);
    }
}
