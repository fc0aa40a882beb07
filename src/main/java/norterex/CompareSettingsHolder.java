package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the compare settings of a repository.
 */
public interface CompareSettingsHolder {
    @NotNull
    CompareSettings getCompareSettings();
}
