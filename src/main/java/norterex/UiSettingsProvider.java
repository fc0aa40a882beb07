package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * UI settings beyond the tool bars.
 */
public interface UiSettingsProvider {
    @NotNull
    FilterConfiguration getFilterConfiguration();
}
