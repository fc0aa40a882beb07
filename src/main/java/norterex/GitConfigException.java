package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A Git configuration file could not be read or parsed.
 */
public final class GitConfigException extends Exception {

    public GitConfigException(@NotNull String message, @NotNull Throwable cause) {
        super(message, cause);
    }
}
