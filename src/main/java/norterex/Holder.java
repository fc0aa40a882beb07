package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Settings of a view: the shared settings the view uses, together with a settings object of the
 * same kind that the view may fill for itself, e.g. to try out values without storing them.
 */
public final class Holder<T extends CopyableSettings> {

    @NotNull
    private final T shared;
    @NotNull
    private final T local;

    public Holder(@NotNull T shared, @NotNull T local) {
        this.shared = shared;
        this.local = local;
    }

    /** The settings the view uses. */
    @NotNull
    public T get() {
        return shared;
    }
}
