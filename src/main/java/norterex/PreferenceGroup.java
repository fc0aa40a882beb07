package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A group of settings kept in one preferences node.
 */
public abstract class PreferenceGroup {
    @NotNull
    private final PreferenceStore store;

    protected PreferenceGroup(@NotNull PreferenceStore store) {
        this.store = store;
    }
}
