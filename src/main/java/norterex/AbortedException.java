package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Loading was stopped before it completed, e.g. because reading a content was cancelled.
 */
public class AbortedException extends RuntimeException {

    public AbortedException(@Nullable Throwable cause) {
        super(cause);
    }
}
