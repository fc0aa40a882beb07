package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A Git process that runs commands for a repository.
 */
public interface MultiplexerProcess {
    /**
     * Runs the listener's command, hands it the output and returns it once the command has ended.
     */
    @NotNull
    <L extends MultiplexerListener<?>> L run(@NotNull L listener) throws OperationFailedException;
}
