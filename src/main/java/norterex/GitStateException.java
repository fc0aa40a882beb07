package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The repository is not in the state an operation needs, e.g. it has uncommitted changes.
 */
public class GitStateException extends Exception {

    public GitStateException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }
}
