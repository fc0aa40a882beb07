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
 * The advices (reminders) collected during the start and later. An advice is kept once per key
 * until its state changes; one the user asked never to see again (state -1) is not taken again.
 */
public final class AdviceList implements NotificationContext, CacheService, SessionStore {

    /**
     * Told about every advice that is added, changed or dropped.
     */
    public interface Listener {
        void advicesChanged(@NotNull AdviceList advices);
    }

    private final Map<String, ReminderAction> advices = new LinkedHashMap<>();
    private final Set<String> dismissedKeys = new HashSet<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /** The places (e.g. a repository window, "git-project") registered for advices. */
    private final Set<String> places = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** The displays attached to the registered places, by registration. */
    private final Map<NoticePlace, java.util.function.Consumer<ReminderAction>> displays = new java.util.concurrent.ConcurrentHashMap<>();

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
        for (java.util.function.Consumer<ReminderAction> display : displays.values()) {
            display.accept(advice);
        }
        fireChanged();
    }

    public void showReminder(@NotNull ReminderAction advice) {
        save(advice);
    }

    public void notifyChange(@NotNull ReminderAction advice, int changeFlags) {
        boolean dropped;
        synchronized (advices) {
            String key = advice.getKey();
            // Any change (followed, put off, or its repository closed) drops the advice.
            dropped = advices.remove(key, advice);
            if (advice.getState() < 0) {
                advices.remove(key);
                dismissedKeys.add(key);
            }
        }
        if (dropped) {
            for (java.util.function.Consumer<ReminderAction> display : displays.values()) {
                display.accept(advice);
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

    /**
     * Registers the named place, e.g. a project window, for advices; disposing the returned
     * registration removes the place and its display again.
     */
    @Override
    @NotNull
    public NoticePlace register(@NotNull String name) {
        places.add(name);
        final NoticePlace[] registration = new NoticePlace[1];
        registration[0] = () -> {
            places.remove(name);
            displays.remove(registration[0]);
        };
        return registration[0];
    }

    /** The display is shown each advice taken from now on, while the place stays registered. */
    @Override
    public void attach(@NotNull NoticePlace place, @NotNull java.util.function.Consumer<ReminderAction> display) {
        displays.put(place, display);
    }

    /** Whether a place of the name is registered. */
    public boolean isRegistered(@NotNull String name) {
        return places.contains(name);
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
