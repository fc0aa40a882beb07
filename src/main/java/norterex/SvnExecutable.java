/*
 * Holds an optional path to the svn executable and builds command sessions from it. openSession
 * fixes the executable name once. Each execute call builds a command line of executable, command
 * and arguments. It starts that in the root with the environment the options add, closes stdin,
 * and gives stdout and stderr to the callback. It waits for the process to end before returning
 * the callback's result. Closing a session only sets a flag that makes later execute calls fail; a
 * process already running is not stopped.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Subversion command line client, run through the given executor.
 */
public final class SvnExecutable {
    @Nullable
    private final Path executablePath;
    private final BackgroundContext executor;

    public SvnExecutable(@Nullable Path executablePath, @NotNull BackgroundContext executor) {
        this.executablePath = executablePath;
        this.executor = executor;
    }

    /** Null for the "svn" found on the path. */
    @Nullable
    public Path getExecutablePath() {
        return executablePath;
    }

    @NotNull
    public BackgroundContext getExecutor() {
        return executor;
    }

    /**
     * A session for the (Subversion) repository at the root: each command runs the executable once,
     * in the root, with the environment the options add; without a configured executable, "svn" of
     * the path runs.
     */
    @NotNull
    public CommandSession openSession(@NotNull Path root, @Nullable HgExecutableCheck listener, @Nullable GitProcessOptions options) {
        final String executable = executablePath != null ? executablePath.toString() : "svn";
        return new CommandSession() {
            // Volatile, so a close from another thread is seen by the next execute call.
            private volatile boolean closed;

            @Override
            public Object execute(@NotNull String command, @NotNull List arguments, @NotNull OutputCallback callback) {
                if (closed) {
                    throw new IllegalStateException("The session of " + root + " is closed.");
                }
                final List<String> commandLine = new ArrayList<>();
                commandLine.add(executable);
                commandLine.add(command);
                for (Object argument : arguments) {
                    // Arguments are turned to text with String.valueOf, so a null argument is
                    // passed as the word null.
                    commandLine.add(String.valueOf(argument));
                }
                final ProcessBuilder builder = new ProcessBuilder(commandLine).directory(root.toFile());
                if (options != null) {
                    options.applyTo(builder.environment());
                }
                try {
                    final Process process = builder.start();
                    // Stdin is closed at once, so a command that reads input gets end of stream
                    // instead of waiting.
                    process.getOutputStream().close();
                    try {
                        return callback.process(process.getInputStream(), process.getErrorStream());
                    } finally {
                        // In finally, so the process is waited for even when the callback throws.
                        process.waitFor();
                    }
                } catch (IOException | OperationFailedException e) {
                    // Start and read failures, and the callback's own failure, leave as the
                    // unchecked WrappedException.
                    throw new WrappedException(e);
                } catch (InterruptedException e) {
                    // The interrupt flag is set again so callers up the stack still see the
                    // interruption.
                    Thread.currentThread().interrupt();
                    throw new WrappedException(e);
                }
            }

            @Override
            public void close() {
                closed = true;
            }
        };
    }
}
