package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Listener of repository roots that ignores every event; subclasses override what they need.
 */
public abstract class RootListenerAdapter<T> {

    /**
     * The root changed; rootsChanged tells whether repositories were added to it or removed.
     */
    public void onRootChanged(@NotNull T root, boolean rootsChanged) {
    }
}
