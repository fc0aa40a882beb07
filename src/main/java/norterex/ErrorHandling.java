package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Told about each command line before it runs, so that a failure can be traced back to it.
 */
public interface ErrorHandling {

    /** Writes the command line to the debug log. */
    ErrorHandling DEFAULT = new ErrorHandling() {
        private final JdkLogger log = LoggerFactory.getLogger("norterex.command");

        @Override
        public void showExecutedCommand(@Nullable Path directory, @NotNull List command) {
            log.debug((directory != null ? directory + "> " : "") + String.join(" ", (List<String>) command));
        }
    };

    void showExecutedCommand(@Nullable Path directory, @NotNull List command);
}
