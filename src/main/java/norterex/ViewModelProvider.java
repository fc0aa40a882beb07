/*
 * Interface giving access to a ConfigManager state and to ViewSettings, both declared non-null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ViewModelProvider
{
    @NotNull
    ConfigManager getState();

    @NotNull
    ViewSettings getSettings();
}
