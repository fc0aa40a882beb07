package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The advices (reminders) collected during the start and later. An advice is kept once per key;
 * one the user asked never to see again (state -1) is dropped and not taken again.
 */
public final class AdviceList implements NotificationContext, CacheService {

    /**
     * Told about every advice that is added, changed or dropped.
     */
    public interface Listener {
        void advicesChanged(@NotNull AdviceList advices);
    }

    private final Map<String, ReminderAction> advices = new LinkedHashMap<>();
    private final Set<String> dismissedKeys = new HashSet<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public void save(@NotNull ReminderAction advice) {
        synchronized (advices) {
            String key = advice.getKey();
            if (dismissedKeys.contains(key)) {
                return;
            }
            if (advices.put(key, advice) == advice) {
                return;
            }
        }
        fireChanged();
    }

    public void showReminder(@NotNull ReminderAction advice) {
        save(advice);
    }

    public void notifyChange(@NotNull ReminderAction advice, int changeFlags) {
        synchronized (advices) {
            String key = advice.getKey();
            if (advice.getState() < 0) {
                advices.remove(key);
                dismissedKeys.add(key);
            }
        }
        fireChanged();
    }

    @NotNull
    public List<ReminderAction> getAdvices() {
        synchronized (advices) {
            return new ArrayList<>(advices.values());
        }
    }

    /**
     * Shows the current advices to the user, one label a line; nothing when there are none.
     */
    public void show(boolean modal, @NotNull ModifierFormat format) {
        List<ReminderAction> current = getAdvices();
        if (current.isEmpty()) {
            return;
        }
        StringBuilder details = new StringBuilder();
        for (ReminderAction advice : current) {
            details.append(advice.getLabel()).append('\n');
        }
        MessageBoxes.showInfo("sgNotifications", "Notifications", current.size() == 1 ? "There is 1 notification." : "There are " + current.size() + " notifications.", details.toString().trim(), modal, format);
    }

    public void addListener(@NotNull Listener listener) {
        listeners.add(listener);
    }

    private void fireChanged() {
        for (Listener listener : listeners) {
            listener.advicesChanged(this);
        }
    }
}
