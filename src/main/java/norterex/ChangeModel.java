package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a change table shows for its rows beyond their text.
 */
public interface ChangeModel {
    /**
     * The icon of the row.
     */
    EventHandler iconFor(@NotNull ChangeItem item);
}
