/*
 * Exception for a tool executable that is not configured, missing or failed to run. Its factories
 * build the message from the tool's name or take it from a caught exception.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A tool executable (git, hg, ...) that is not configured, does not exist or could not be run.
 */
public class ExecutableException extends VersionException {

    public ExecutableException(@NotNull String message) {
        super(message);
    }

    public ExecutableException(@NotNull String message, @NotNull Throwable cause) {
        super(message, cause);
    }

    @NotNull
    public static ExecutableException notFound(@NotNull String name) {
        return new ExecutableException("No " + name + " executable has been configured.");
    }

    @NotNull
    public static ExecutableException missing(@NotNull String name) {
        return new ExecutableException("The configured " + name + " executable does not exist.");
    }

    /**
     * Keeps e as the cause and reuses its message; a null message is replaced by a generic text.
     */
    @NotNull
    public static ExecutableException wrap(@NotNull Exception e) {
        final String message = e.getMessage();
        return new ExecutableException(message != null ? message : "The executable could not be run.", e);
    }
}
