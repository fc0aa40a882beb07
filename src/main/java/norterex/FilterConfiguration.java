/*
 * Holds the settings node of the file filters and hands the same node back through getSection.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Settings section of the file filters.
 */
public final class FilterConfiguration {
    @NotNull
    private final SettingsNode section;

    public FilterConfiguration(@NotNull SettingsNode section) {
        this.section = section;
    }

    @NotNull
    public SettingsNode getSection() {
        return section;
    }
}
