package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The notification rows of a window, shown above its content.
 */
public interface NotificationController {

    /** Adds the notification as last row. */
    void add(@NotNull NotificationItem item);

    /** Adds the notification at the row index. */
    void insert(@NotNull NotificationItem item, int index);

    /** Removes the notification, e.g. once it was answered. */
    void remove(@NotNull NotificationItem item);
}
