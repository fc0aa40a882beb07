package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The listeners of a changes view.
 */
public final class ChangeRegistry extends ListenerRegistry {

    public ChangeRegistry() {
        super(null);
    }

    /** The repository was closed in the window's repository list: the listeners hear of it. */
    public void remove(@NotNull LocalRepository repository) {
        fireRemoved(repository, true);
    }
}
