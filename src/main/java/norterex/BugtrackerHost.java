/*
 * Interface for the environment a bugtracker integration runs in, giving access to its store,
 * settings holder and config manager, and creating connection providers for a dialog parent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface BugtrackerHost {

    @NotNull
    public BugtrackerStore getStore();

    @NotNull
    public SettingsHolder getSettingsHolder();

    @NotNull
    public ConnectionProvider createConnection(@NotNull DialogParent context);

    @NotNull
    public ConfigManager getConfigManager();
}
