package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The hosting provider accounts of the preferences page; listeners are told when the list or one
 * of its accounts changed.
 */
public final class ConfigurableList extends ArrayList<RemoteConfigurable> {
    private final transient List<Runnable> listeners = new ArrayList<>();

    public void addChangeListener(@NotNull Runnable listener) {
        listeners.add(listener);
    }

    /**
     * Tells the listeners; called by the list itself and after an account was edited in place.
     */
    public void fireChanged() {
        for (Runnable listener : new ArrayList<>(listeners)) {
            listener.run();
        }
    }

    @Override
    public boolean add(RemoteConfigurable configurable) {
        boolean changed = super.add(configurable);
        fireChanged();
        return changed;
    }

    @Override
    public boolean addAll(@NotNull Collection<? extends RemoteConfigurable> configurables) {
        boolean changed = super.addAll(configurables);
        fireChanged();
        return changed;
    }

    @Override
    public boolean remove(Object configurable) {
        boolean changed = super.remove(configurable);
        if (changed) {
            fireChanged();
        }
        return changed;
    }

    @Override
    public void clear() {
        super.clear();
        fireChanged();
    }
}
