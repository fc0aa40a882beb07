package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the compare settings of a repository.
 */
public interface CompareSettingsHolder {
    @NotNull
    CompareSettings getCompareSettings();

    /**
     * The compare settings as they are now, handed to a compare window when it opens.
     */
    @NotNull
    default CompareSettings getCurrent() {
        return getCompareSettings();
    }
}
