/*
 * Runs Git commands through a GitExecutable in one fixed directory, and nearly every overload
 * funnels into the eight-argument execute. That method picks a CommandOutputRecorder as the sink
 * and gives the process an empty stdin. It splits stdout and stderr into UTF-8 lines for the sink,
 * and once the process ends it throws the sink's exception for an exit code that is neither 0 nor
 * accepted. The two run overloads that take ProcessStreams skip this path: they hand the caller's
 * streams straight to the executable and never check the exit code.
 */
package norterex;

import com.miratra.git.core.executable.GitExecutable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Git command run in a given directory. Standard output lines go to the listener's
 * onOutputLine, error output lines to its onErrorLine; a failing exit code raises the
 * listener's (or a {@link GitOutputHandler}'s) failure as exception.
 * <p>
 * Accepted exit codes: null or an empty array accept only 0 (only the run that does not check its
 * exit code accepts every code), otherwise 0 and the listed codes are accepted.
 */
public class PathGitCommand {

    protected static final JdkLogger logger = LoggerFactory.getLogger("norterex.git.command");

    /**
     * A sentinel that isAccepted compares by identity, so only this very instance means "accept
     * any code"; a caller's own new int[0] is just an empty list and accepts nothing but 0.
     */
    private static final int[] ANY_EXIT_CODE = new int[0];

    @NotNull
    private final Path directory;
    @NotNull
    private final GitExecutable executable;

    public PathGitCommand(@NotNull Path directory, @NotNull GitExecutable executable) {
        this.directory = directory;
        this.executable = executable;
    }

    @NotNull
    public GitExecutable getExecutable() {
        return executable;
    }

    @NotNull
    public GitExecutable getGitExecutable() {
        return executable;
    }

    @NotNull
    protected Path getDirectory() {
        return directory;
    }

    protected int run(@NotNull String verb, @NotNull List args, @NotNull CommandListener listener) throws OperationFailedException {
        return execute(verb, args, null, listener, false, null, null, null);
    }

    /**
     * Runs with a filter that turns progress lines of the error output into progress.
     */
    protected int run(@NotNull String verb, @NotNull List args, @NotNull CommandListener listener, @Nullable OutputCallback progress) throws OperationFailedException {
        // GitOutputHandler is itself a CommandOutputRecorder, so execute uses this wrapper
        // directly as the sink instead of wrapping the listener a second time.
        return execute(verb, args, null, new GitOutputHandler(listener, progress), false, null, null, null);
    }

    protected int run(@NotNull String verb, @NotNull List args, @NotNull CommandListener listener, boolean isolation,
                      @Nullable String descr, @Nullable int[] exitCodes, @Nullable ProgressMonitor monitor) throws OperationFailedException {
        return execute(verb, args, null, listener, isolation, descr, exitCodes, monitor);
    }

    /**
     * Runs with the caller's streams and returns the exit code without checking it.
     */
    protected int run(@NotNull String verb, @NotNull List args, @NotNull ProcessStreams streams, @Nullable ProgressMonitor monitor,
                      @NotNull ErrorHandling errorHandling) throws OperationFailedException {
        // No LineOutputStream and no exit check here, so the caller's streams get raw bytes, and
        // the errorHandling object takes the place where the other overloads pass a listener.
        return executable.execute(verb, directory, null, streams.stdout(), streams.stderr(), streams.stdin(), false, null, monitor,
                                  errorHandling, toArray(args));
    }

    protected int run(@NotNull String verb, @NotNull List args, @NotNull ProcessStreams streams, @Nullable ProgressMonitor monitor,
                      boolean isolation, @NotNull CommandListener listener) throws OperationFailedException {
        return executable.execute(verb, directory, null, streams.stdout(), streams.stderr(), streams.stdin(), isolation, null, monitor,
                                  listener, toArray(args));
    }

    protected int runCommand(@NotNull String verb, @NotNull List args, @NotNull CommandListener listener) throws OperationFailedException {
        return execute(verb, args, null, listener, false, null, null, null);
    }

    protected int runCommandGetExitCode(@NotNull String verb, @NotNull List args, @NotNull CommandListener listener, boolean isolation,
                                        @Nullable String descr, @Nullable int[] exitCodes, @Nullable ProgressMonitor monitor)
            throws OperationFailedException {
        return execute(verb, args, null, listener, isolation, descr, exitCodes, monitor);
    }

    protected int executeCommand(@NotNull String verb, @NotNull List args, @NotNull CommandListener listener, boolean isolation,
                                 @Nullable String descr, @Nullable int[] exitCodes, @Nullable ProgressMonitor monitor)
            throws OperationFailedException {
        return execute(verb, args, null, listener, isolation, descr, exitCodes, monitor);
    }

    protected int executeWithProgress(@NotNull String verb, @NotNull List args, @NotNull CommandListener listener,
                                      @Nullable OutputCallback progress) throws OperationFailedException {
        return execute(verb, args, null, new GitOutputHandler(listener, progress), false, null, null, null);
    }

    /**
     * Runs a command that talks to the remote at the given URL.
     */
    protected int runRemoteCommand(@NotNull String verb, @NotNull List args, @NotNull CommandListener listener, boolean isolation,
                                   @Nullable String url, @Nullable ProgressMonitor monitor) throws OperationFailedException {
        // The URL travels in the descr slot of execute, and a null exitCodes list means any
        // nonzero exit raises the sink's exception.
        return execute(verb, args, null, listener, isolation, url, null, monitor);
    }

    protected int execute(@NotNull String verb, @NotNull List args, @NotNull CommandListener listener) throws OperationFailedException {
        return execute(verb, args, null, listener, false, null, null, null);
    }

    protected int execute(@NotNull String verb, @NotNull List args, @NotNull CommandListener listener, boolean isolation,
                          @Nullable String descr, @Nullable int[] exitCodes, @Nullable ProgressMonitor monitor) throws OperationFailedException {
        return execute(verb, args, null, listener, isolation, descr, exitCodes, monitor);
    }

    /**
     * Runs and returns the exit code without checking it.
     */
    protected int execute(@NotNull String verb, @NotNull List args, @Nullable Consumer envCustomizer, @NotNull CommandListener listener,
                          boolean isolation, @Nullable String descr, @Nullable ProgressMonitor monitor) throws OperationFailedException {
        // Passing the ANY_EXIT_CODE instance, not a copy, is what makes isAccepted return true for
        // every code.
        return execute(verb, args, envCustomizer, listener, isolation, descr, ANY_EXIT_CODE, monitor);
    }

    protected int execute(@NotNull String verb, @NotNull List args, @Nullable Consumer envCustomizer, @NotNull CommandListener listener,
                          boolean isolation, @Nullable String descr, @Nullable int[] exitCodes, @Nullable ProgressMonitor monitor)
            throws OperationFailedException {
        // Both line streams share this one sink and it is also passed to the executable, so lines
        // and failure details end up in the same recorder that later builds the exception.
        final CommandOutputRecorder sink = listener instanceof CommandOutputRecorder ? (CommandOutputRecorder) listener : new GitOutputHandler(listener, null);
        final int exitCode;
        try (LineOutputStream stdout = new LineOutputStream(sink, false);
             LineOutputStream stderr = new LineOutputStream(sink, true)) {
            // An empty stdin means any read by the process hits end of input at once instead of
            // waiting for input.
            exitCode = executable.execute(verb, directory, envCustomizer, stdout, stderr, new ByteArrayInputStream(new byte[0]),
                                          isolation, descr, monitor, sink, toArray(args));
        }

        // Closing the streams at the end of the try block has already delivered any unterminated
        // last line before this check. For example, exit 1 with exitCodes {1} is returned, while
        // exit 1 with null throws.
        if (exitCode != 0 && !isAccepted(exitCode, exitCodes)) {
            throw sink.createException(verb, exitCode);
        }
        return exitCode;
    }

    private static boolean isAccepted(int exitCode, @Nullable int[] exitCodes) {
        // Only the run that does not check its exit code accepts any; an empty list accepts none.
        if (exitCodes == ANY_EXIT_CODE) {
            return true;
        }
        // With null, a nonzero code is never accepted, so only 0 gets through, and that is decided
        // by the exitCode != 0 test in execute.
        if (exitCodes == null) {
            return false;
        }
        // A linear scan, e.g. exitCode 128 against {1, 128} matches on the second entry;
        // duplicates in the array change nothing.
        for (final int code : exitCodes) {
            if (code == exitCode) {
                return true;
            }
        }
        return false;
    }

    @NotNull
    private static String[] toArray(@NotNull List args) {
        final String[] result = new String[args.size()];
        for (int i = 0; i < result.length; i++) {
            // String.valueOf lets the list hold any objects, and a null element becomes the
            // four-letter argument "null" instead of failing.
            result[i] = String.valueOf(args.get(i));
        }
        return result;
    }

    /**
     * Splits what the process writes into UTF-8 lines for the listener; closing delivers an
     * unterminated last line.
     */
    private static final class LineOutputStream extends OutputStream {
        private final CommandListener listener;
        private final boolean errorOutput;
        private final ByteArrayOutputStream line = new ByteArrayOutputStream();
        /**
         * Remembers that the last byte was '\r' so a following '\n' can be dropped, leaving just
         * one line end.
         */
        private boolean afterCarriageReturn;

        LineOutputStream(@NotNull CommandListener listener, boolean errorOutput) {
            this.listener = listener;
            this.errorOutput = errorOutput;
        }

        @Override
        public synchronized void write(int b) {
            // git ends progress lines with a carriage return; "\r\n" ends one line only
            if (b == '\n' && afterCarriageReturn) {
                afterCarriageReturn = false;
                return;
            }
            // Traced on "ab\r\nc": 'a' and 'b' are buffered, '\r' delivers "ab" and sets the flag,
            // '\n' is skipped and clears it, 'c' is buffered, and close delivers "c". Two '\r' in
            // a row deliver an empty line.
            afterCarriageReturn = b == '\r';
            if (b == '\n' || b == '\r') {
                deliver();
            } else {
                line.write(b);
            }
        }

        @Override
        public synchronized void close() {
            // An empty buffer is not delivered, so output ending in a line break produces no extra
            // empty line on close.
            if (line.size() > 0) {
                deliver();
            }
        }

        private void deliver() {
            // Bytes are decoded only once the whole line is collected, so a multi-byte UTF-8
            // character split across write calls still decodes correctly.
            final String text = new String(line.toByteArray(), StandardCharsets.UTF_8);
            line.reset();
            if (errorOutput) {
                listener.onErrorLine(text);
            } else {
                listener.onOutputLine(text);
            }
        }
    }
}
