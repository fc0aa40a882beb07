package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs commands of a version control executable, e.g. {@code hg <command> <args>}, in the
 * repository it belongs to.
 */
public interface GitExecutor {

    /**
     * Runs the command with the given streams and returns its exit code.
     */
    int execute(@NotNull String command, @NotNull List<String> args, @NotNull ProcessStreams streams,
                @NotNull ErrorHandling errorHandling, @Nullable ProgressMonitor monitor) throws OperationFailedException;
}
