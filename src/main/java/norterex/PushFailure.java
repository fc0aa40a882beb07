package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Commits could not be applied onto their new base while pushing or rebasing.
 */
public class PushFailure extends CommitWalkException {

    public PushFailure(@Nullable String message) {
        super(message);
    }

    public PushFailure(@NotNull Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
