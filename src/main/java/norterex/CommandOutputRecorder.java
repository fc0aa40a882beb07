package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Passes a command's output on to a listener while keeping what is needed to report a failure:
 * the output text, the last lines and the error messages found in the error output.
 */
public class CommandOutputRecorder implements CommandListener {

    protected static final JdkLogger logger = LoggerFactory.getLogger("norterex.git.output");

    @NotNull
    private final CommandListener listener;
    private final StringBuilder outputText = new StringBuilder();
    private final List<String> errors = new ArrayList<>();
    @Nullable
    private String lastLine;
    @Nullable
    private String lastErrorLine;

    public CommandOutputRecorder(@NotNull CommandListener listener) {
        this.listener = listener;
    }

    @Override
    public void showExecutedCommand(@Nullable Path directory, @NotNull List command) {
        listener.showExecutedCommand(directory, command);
    }

    @Override
    public void onOutputLine(@NotNull String line) {
        synchronized (this) {
            lastLine = line;
        }
        record(line);
        listener.onOutputLine(line);
    }

    @Override
    public void onErrorLine(@NotNull String line) {
        synchronized (this) {
            lastLine = line;
            lastErrorLine = line;
        }
        record(line);
        listener.onErrorLine(line);
    }

    @Override
    public void onInfoLine(@NotNull String line) {
        listener.onInfoLine(line);
    }

    @Override
    public void onMessage(@NotNull String message) {
        listener.onMessage(message);
    }

    @Override
    public void onError(@NotNull String message) {
        reportError(message);
        listener.onError(message);
    }

    @Override
    public void onWarning(@NotNull String message) {
        listener.onWarning(message);
    }

    @Override
    public void onDone() {
        listener.onDone();
    }

    @Override
    public void onConflict() {
        listener.onConflict();
    }

    @Override
    public void onFailure() {
        listener.onFailure();
    }

    /**
     * Adds a line to the output text.
     */
    public synchronized void record(@NotNull String line) {
        if (outputText.length() > 0) {
            outputText.append('\n');
        }
        outputText.append(line);
    }

    /**
     * Remembers an error message; the messages make up the failure message of the command.
     */
    public synchronized void reportError(@NotNull String message) {
        errors.add(message);
    }

    public void reportWarning(@NotNull String message) {
        logger.warn(message);
    }

    /**
     * Whether the line is a progress line rather than real output.
     */
    public boolean isProgress(@NotNull String line) {
        return false;
    }

    /**
     * Whether an error line is already taken care of here, e.g. as progress.
     */
    public boolean isErrorHandled(@NotNull String line) {
        return isProgress(line);
    }

    /**
     * The error messages reported so far, one per line, or null if there were none.
     */
    @Nullable
    public synchronized String getErrorMessage(int exitCode) {
        return errors.isEmpty() ? null : String.join("\n", errors);
    }

    @NotNull
    public String exitMessage(int exitCode) {
        final String message = getErrorMessage(exitCode);
        return message != null ? message : "Git failed with exit code " + exitCode + ".";
    }

    @NotNull
    public GitCommandException createException(@NotNull String command, int exitCode) {
        final String message = getErrorMessage(exitCode);
        return new GitCommandException(message != null ? message : "'" + command + "' failed with exit code " + exitCode + ".",
                                       getOutputText());
    }

    @Nullable
    public synchronized String getLastLine() {
        return lastLine;
    }

    @Nullable
    public synchronized String getLastErrorLine() {
        return lastErrorLine;
    }

    @NotNull
    public synchronized String getOutputText() {
        return outputText.toString();
    }
}
