/*
 * Runs an external command and returns its exit code once the process has ended and its output has
 * been read. Each argument is turned into text, the environment and working directory are applied,
 * and the process is started. stdout and stderr are each read on their own daemon thread by a
 * Pump, which hands the stream to a ProcessMode and then drains what is left. Optional stdin is
 * fed on a third thread. The calling thread polls for exit so that it can react to cancellation,
 * joins the threads, and turns a read failure into a ProcessException.
 */
package com.miratra.q.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.BackgroundContext;

/**
 * Starts an external process, feeds its input, pumps its output and waits for its exit code.
 */
public final class ProcessRunner {

    private ProcessRunner() {
    }

    /**
     * Runs the command with its output copied into the given streams; a null stream discards it.
     */
    public static int run(@NotNull List command, @Nullable Consumer<Map> environment, @Nullable Path directory,
                          @Nullable OutputStream stdout, @Nullable OutputStream stderr, @Nullable InputStream stdin,
                          boolean redirectErrorStream, @Nullable ProcessObserver observer, @Nullable Cancellable cancellable,
                          @Nullable BackgroundContext context) throws ProcessException {
        // A null stream stays a null mode, so Pump only drains that output and discards it.
        return run(command, environment, directory, stdout != null ? new ProcessOutput(stdout) : null,
                   stderr != null ? new ProcessOutput(stderr) : null, stdin, redirectErrorStream, observer, cancellable, context);
    }

    /**
     * Runs the command; stdout and stderr are handed to the given modes, a null mode discards
     * the stream. With redirectErrorStream, stderr is merged into stdout. The observer is told
     * when the process starts and whenever it writes output; a cancelled run kills the process.
     */
    public static int run(@NotNull List command, @Nullable Consumer<Map> environment, @Nullable Path directory,
                          @Nullable ProcessMode stdout, @Nullable ProcessMode stderr, @Nullable InputStream stdin,
                          boolean redirectErrorStream, @Nullable ProcessObserver observer, @Nullable Cancellable cancellable,
                          @Nullable BackgroundContext context) throws ProcessException {
        // The raw list may hold non-string arguments, and String.valueOf turns each one into its
        // text.
        final List<String> commandLine = new ArrayList<>();
        for (final Object arg : command) {
            commandLine.add(String.valueOf(arg));
        }

        final ProcessBuilder builder = new ProcessBuilder(commandLine);
        if (directory != null) {
            builder.directory(directory.toFile());
        }
        if (environment != null) {
            // The consumer edits the builder's map in place, which starts as a copy of the current
            // process's environment.
            environment.accept(builder.environment());
        }
        builder.redirectErrorStream(redirectErrorStream);

        final Process process;
        try {
            process = builder.start();
        } catch (IOException e) {
            throw new ProcessException("Failed to start " + commandLine.get(0) + ": " + e.getMessage(), e);
        }

        if (observer != null) {
            observer.processStarted(command, directory, () -> process.destroyForcibly());
        }

        final Pump outPump = new Pump(process.getInputStream(), stdout, observer);
        // With a merged error stream, stderr already arrives through stdout, so it gets no pump of
        // its own.
        final Pump errPump = redirectErrorStream ? null : new Pump(process.getErrorStream(), stderr, observer);
        final Thread outThread = startDaemon(outPump, "process-stdout");
        final Thread errThread = errPump != null ? startDaemon(errPump, "process-stderr") : null;
        final Thread inThread = stdin != null ? startDaemon(() -> feed(stdin, process.getOutputStream()), "process-stdin") : null;
        // Closing the input at once means a process that reads its input sees the end instead of
        // waiting.
        if (stdin == null) {
            closeQuietly(process.getOutputStream());
        }

        try {
            // Polling every 100 ms notices a cancel within about that time; a run of 2 s checks
            // the cancellable about 20 times. Cancellation counts only while the process runs, so
            // a process that has already exited completes normally.
            while (!process.waitFor(100, TimeUnit.MILLISECONDS)) {
                if (cancellable != null && cancellable.isCancelled()) {
                    process.destroyForcibly();
                    throw new ProcessCancelledException();
                }
            }
            // The process can exit before its buffered output is read, and joining ensures every
            // mode has consumed its stream before the exit code is returned.
            outThread.join();
            if (errThread != null) {
                errThread.join();
            }
            if (inThread != null) {
                inThread.join();
            }
        } catch (InterruptedException e) {
            process.destroyForcibly();
            // Restoring the interrupt flag lets callers further up still see the interruption.
            Thread.currentThread().interrupt();
            throw new ProcessCancelledException();
        }

        // A stdout failure is reported in preference to a stderr one; failures while feeding stdin
        // are swallowed in feed.
        final IOException failure = outPump.failure != null ? outPump.failure : errPump != null ? errPump.failure : null;
        if (failure != null) {
            throw new ProcessException("Failed to read the output of " + commandLine.get(0) + ": " + failure.getMessage(), failure);
        }
        return process.exitValue();
    }

    private static Thread startDaemon(@NotNull Runnable runnable, @NotNull String name) {
        final Thread thread = new Thread(runnable, name);
        // As daemons, these threads do not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static void feed(@NotNull InputStream stdin, @NotNull OutputStream processInput) {
        try {
            final byte[] buffer = new byte[8192];
            int read;
            while ((read = stdin.read(buffer)) >= 0) {
                processInput.write(buffer, 0, read);
            }
        } catch (IOException ignored) {
            // the process stopped reading its input
        } finally {
            // Closing in finally signals end of input to the process even when copying fails
            // partway.
            closeQuietly(processInput);
        }
    }

    private static void closeQuietly(@NotNull OutputStream stream) {
        try {
            stream.close();
        } catch (IOException ignored) {
            // already closed by the process
        }
    }

    /**
     * Hands one output stream of the process to its mode, reporting activity to the observer.
     */
    private static final class Pump implements Runnable {
        private final InputStream stream;
        private final ProcessMode mode;
        /**
         * Written on the pump thread and read by the runner after joining it; null means the
         * stream was read without error.
         */
        volatile IOException failure;

        Pump(@NotNull InputStream stream, @Nullable ProcessMode mode, @Nullable ProcessObserver observer) {
            // The stream is wrapped only when there is an observer to tell about activity.
            this.stream = observer != null ? new ActivityInputStream(stream, observer) : stream;
            this.mode = mode;
        }

        @Override
        public void run() {
            try {
                // A null mode skips straight to draining, which discards the whole stream.
                if (mode != null) {
                    mode.consume(stream);
                }
                // drain what the mode left, so the process never blocks on a full pipe
                final byte[] buffer = new byte[8192];
                while (stream.read(buffer) >= 0) {
                    // discarded
                }
            } catch (IOException e) {
                failure = e;
            } finally {
                try {
                    // The stream is closed only after both the mode and the drain are done with
                    // it.
                    stream.close();
                } catch (IOException ignored) {
                    // nothing left to read
                }
            }
        }
    }

    private static final class ActivityInputStream extends FilterInputStream {
        private final ProcessObserver observer;

        ActivityInputStream(@NotNull InputStream in, @NotNull ProcessObserver observer) {
            super(in);
            this.observer = observer;
        }

        @Override
        public int read() throws IOException {
            final int b = super.read();
            if (b >= 0) {
                observer.onActivity();
            }
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            final int read = super.read(b, off, len);
            // Only reads that return data count as activity, so neither end of stream nor a
            // zero-length read notifies; one call returning 8192 bytes fires a single
            // notification.
            if (read > 0) {
                observer.onActivity();
            }
            return read;
        }
    }
}
