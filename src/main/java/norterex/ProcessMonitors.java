/*
 * Wraps a command listener so that every callback is handed on under one lock, the wrapper's own
 * monitor. The other four factories all call create, so which one a caller uses makes no
 * difference. Calls through one wrapper never overlap. Two wrappers around the same listener each
 * lock separately, so they do not exclude each other.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Listeners for running processes. A process's output and error output are read on separate
 * threads, so the returned listener hands every call on to the given one under a lock.
 */
public final class ProcessMonitors {

    private ProcessMonitors() {
    }

    @NotNull
    public static CommandListener create(@NotNull CommandListener listener) {
        return new SynchronizedListener(listener);
    }

    @NotNull
    public static CommandListener forOutput(@NotNull CommandListener listener) {
        return create(listener);
    }

    @NotNull
    public static CommandListener forMode(@NotNull CommandListener listener) {
        return create(listener);
    }

    @NotNull
    public static CommandListener wrap(@NotNull CommandListener listener) {
        return create(listener);
    }

    @NotNull
    public static CommandListener monitorFor(@NotNull CommandListener listener) {
        return create(listener);
    }

    /**
     * Holds no state besides the delegate, and each method only forwards while holding the lock.
     * The delegate therefore sees calls one at a time, in the order the lock was taken: an output
     * line and an error line from two reader threads never run inside the delegate at once.
     */
    private static final class SynchronizedListener implements CommandListener {
        private final CommandListener delegate;

        SynchronizedListener(CommandListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public synchronized void showExecutedCommand(@Nullable Path directory, @NotNull List command) {
            delegate.showExecutedCommand(directory, command);
        }

        @Override
        public synchronized void onOutputLine(@NotNull String line) {
            delegate.onOutputLine(line);
        }

        @Override
        public synchronized void onErrorLine(@NotNull String line) {
            delegate.onErrorLine(line);
        }

        @Override
        public synchronized void onInfoLine(@NotNull String line) {
            delegate.onInfoLine(line);
        }

        @Override
        public synchronized void onError(@NotNull String message) {
            delegate.onError(message);
        }

        @Override
        public synchronized void onWarning(@NotNull String message) {
            delegate.onWarning(message);
        }

        /**
         * Completion callbacks take the same lock as the line callbacks, so they cannot run while
         * a line from another thread is still being delivered.
         */
        @Override
        public synchronized void onDone() {
            delegate.onDone();
        }

        @Override
        public synchronized void onConflict() {
            delegate.onConflict();
        }

        @Override
        public synchronized void onFailure() {
            delegate.onFailure();
        }

        @Override
        public synchronized void onComplete() {
            delegate.onComplete();
        }

        @Override
        public synchronized void finish() {
            delegate.finish();
        }
    }
}
