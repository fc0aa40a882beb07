package norterex;

import java.io.InputStream;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the commands of a Mercurial repository.
 */
public interface CommandExecutor {

    /**
     * Runs the command with its arguments and hands its standard output and error to the callback;
     * returns what the callback returned.
     */
    Object execute(@NotNull String command, @NotNull List arguments, @NotNull OutputCallback callback);

    /**
     * Reads the output of a running command.
     */
    interface OutputCallback {
        Object process(@NotNull InputStream stdout, @NotNull InputStream stderr) throws OperationFailedException;
    }
}
