package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the compare and conflict solver windows take from the application: the preferences their
 * confirmations are remembered in, the settings of their text components and the configuration
 * whose user interface context they open their views in.
 */
public interface CompareServices {

    @NotNull
    Preferences getPreferences();

    @NotNull
    TextComponentEnvironment getTextSettings();

    @NotNull
    ConfigManager getConfigManager();
}
