package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives what a running command prints and reports: raw output and error lines, error and
 * warning messages, informational messages and the end of the command. Every callback but
 * {@link #showExecutedCommand} does nothing unless overridden; the alias callbacks forward to the
 * basic ones.
 */
public interface CommandListener extends ErrorHandling {

    /** Discards everything. */
    CommandListener NONE = new CommandListener() {
        @Override
        public void showExecutedCommand(@Nullable Path directory, @NotNull List command) {
        }
    };

    /** Discards everything, like {@link #NONE}. */
    CommandListener NULL_LISTENER = NONE;

    /** Discards output; errors and warnings only go to the debug log. */
    CommandListener SILENT = new CommandListener() {
        private final JdkLogger log = LoggerFactory.getLogger("norterex.command");

        @Override
        public void showExecutedCommand(@Nullable Path directory, @NotNull List command) {
        }

        @Override
        public void onError(@NotNull String message) {
            log.debug(message);
        }

        @Override
        public void onWarning(@NotNull String message) {
            log.debug(message);
        }
    };

    /** Logs the executed command, errors, warnings and messages. */
    CommandListener DEFAULT = new CommandListener() {
        private final JdkLogger log = LoggerFactory.getLogger("norterex.command");

        @Override
        public void showExecutedCommand(@Nullable Path directory, @NotNull List command) {
            log.debug((directory != null ? directory + "> " : "") + String.join(" ", (List<String>) command));
        }

        @Override
        public void onError(@NotNull String message) {
            log.warn(message);
        }

        @Override
        public void onWarning(@NotNull String message) {
            log.info(message);
        }

        @Override
        public void onInfoLine(@NotNull String line) {
            log.info(line);
        }
    };

    /** Told the command line and working directory before a command runs. */
    void showExecutedCommand(@Nullable Path directory, @NotNull List command);

    /** A line the command wrote to stdout. */
    default void onOutputLine(@NotNull String line) {
    }

    /** A line the command wrote to stderr; by default taken as an error message. */
    default void onErrorLine(@NotNull String line) {
        onError(line);
    }

    /** A message written by NorteRex itself about the running command. */
    default void onInfoLine(@NotNull String line) {
    }

    default void onError(@NotNull String message) {
    }

    default void onWarning(@NotNull String message) {
    }

    /** The command has finished. */
    default void onDone() {
    }

    /** The command stopped on conflicts that the user has to resolve. */
    default void onConflict() {
    }

    /** The command ended with a failure exit code. */
    default void onFailure() {
    }

    default void onComplete() {
        onDone();
    }

    default void finish() {
        onDone();
    }

    default void onMessage(@NotNull String message) {
        onInfoLine(message);
    }

    default void info(@NotNull String message) {
        onInfoLine(message);
    }

    default void message(@NotNull String message) {
        onInfoLine(message);
    }

    default void writeInfo(@NotNull String message) {
        onInfoLine(message);
    }

    default void writeMessage(@NotNull String message) {
        onInfoLine(message);
    }

    /** An output line that passed a filter. */
    default void writeFiltered(@NotNull String line) {
        onOutputLine(line);
    }

    default void warn(@NotNull String message) {
        onWarning(message);
    }

    default void showError(@NotNull String message) {
        onError(message);
    }
}
