package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A commit could not be sent to the Subversion repository while pushing.
 */
public class PushCommitException extends PushFailure {
    public PushCommitException(@Nullable String message) {
        super(message);
    }
}
