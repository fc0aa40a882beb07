package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where reminders (notices, advices) go: it keeps them and is told when their state changes.
 */
public interface NodeListener {

    /**
     * Adds the reminder, or replaces the one of the same key.
     */
    void save(@NotNull ReminderAction reminder);

    /**
     * The reminder's state changed; a negative state means "don't show again".
     */
    void notifyChange(@NotNull ReminderAction reminder, int changeFlags);

    default void add(@NotNull ReminderAction reminder) {
        save(reminder);
    }

    default void showReminder(@NotNull ReminderAction reminder) {
        save(reminder);
    }

    default void notifyMessage(@NotNull ReminderAction reminder) {
        save(reminder);
    }

    default void updateState(@NotNull ReminderAction reminder, int state) {
        reminder.setState(state);
        notifyChange(reminder, state);
    }
}
