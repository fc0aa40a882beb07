package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * The cache files changed while they were read; the operation should be repeated with freshly
 * loaded files.
 */
public class RetryException extends IOException {

    public RetryException(@NotNull String message) {
        super(message);
    }
}
