package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A comment that belongs to a review thread.
 */
public interface ReviewThreadInfo {
    @NotNull
    ReviewThread getThread();
}
