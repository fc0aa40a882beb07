package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Decides which rows of a change table are checked.
 */
@FunctionalInterface
public interface SelectionFilter {
    boolean shouldSelect(@NotNull ChangeEntry item);
}
