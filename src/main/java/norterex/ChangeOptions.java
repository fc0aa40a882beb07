package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * How a change event is delivered; by default listeners are told right away.
 */
public final class ChangeOptions {
    private static final ChangeOptions DEFAULTS = new ChangeOptions(false);

    private final boolean deferred;

    private ChangeOptions(boolean deferred) {
        this.deferred = deferred;
    }

    @NotNull
    public static ChangeOptions defaults() {
        return DEFAULTS;
    }

    public boolean isDeferred() {
        return deferred;
    }
}
