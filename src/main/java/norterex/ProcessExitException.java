package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * An external process finished with a non-zero exit code.
 */
public class ProcessExitException extends RuntimeException {

    private final int exitCode;

    public ProcessExitException(int exitCode, @Nullable String message) {
        super(message);
        this.exitCode = exitCode;
    }

    public int getExitCode() {
        return exitCode;
    }
}
