package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * An observable model node that actions and views are bound to: listeners hear about every state
 * change, and actions run on it report to onAction.
 */
public class GenericNode {
    private final List<ContextListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean busy;

    public void addListener(@NotNull ContextListener listener) {
        listeners.add(listener);
    }

    public void removeListener(@NotNull ContextListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells every listener that the node's state changed.
     */
    protected void fireChanged() {
        for (ContextListener listener : listeners) {
            listener.contextChanged();
        }
    }

    protected void notifyListeners() {
        fireChanged();
    }

    /**
     * Recomputes derived state; the base only tells the listeners.
     */
    public void updateState() {
        fireChanged();
    }

    /**
     * Called when an action is performed on this node; subclasses record or react to it.
     */
    protected void onAction(@NotNull Action action) {
    }

    /**
     * Whether the node is busy, e.g. while it is loading; actions are not offered meanwhile.
     */
    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        if (this.busy != busy) {
            this.busy = busy;
            fireChanged();
        }
    }

    /**
     * A virtual node stands for no real item, e.g. a placeholder while nothing is selected.
     */
    public boolean isVirtual() {
        return false;
    }
}
