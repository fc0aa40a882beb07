package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Advices that wait to be shown to the user, e.g. until the main window is open.
 */
public final class PendingNotifications {

    private final List<ReminderAction> pending = new ArrayList<>();

    public synchronized void add(@NotNull ReminderAction advice) {
        if (!pending.contains(advice)) {
            pending.add(advice);
        }
    }

    public synchronized boolean isEmpty() {
        return pending.isEmpty();
    }

    /**
     * The waiting advices, which are no longer pending afterwards.
     */
    @NotNull
    public synchronized List<ReminderAction> takeAll() {
        List<ReminderAction> result = new ArrayList<>(pending);
        pending.clear();
        return result;
    }
}
