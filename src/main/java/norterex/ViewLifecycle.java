package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Whether a view is active; listeners hear of every change.
 */
public interface ViewLifecycle {
    boolean isActive();

    void addListener(@NotNull Listener listener);

    @FunctionalInterface
    interface Listener {
        void lifecycleChanged(@NotNull ViewLifecycle lifecycle);
    }
}
