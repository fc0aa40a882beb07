package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates preference stores for settings that are not bound to a stored node.
 */
public final class PreferenceStoreFactory {

    private PreferenceStoreFactory() {
    }

    /**
     * A new, empty store held in memory; its settings start from their defaults.
     */
    @NotNull
    public static SettingsNode create() {
        return Config.create();
    }
}
