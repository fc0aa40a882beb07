package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The settings of file compares and of the conflict solver.
 */
public interface CompareSettingsProvider {

    @NotNull
    CompareSettings getCompareSettings();

    /**
     * @param baseChanges whether for the view of the base changes, else for the conflict solver
     */
    @NotNull
    MergeSettings getMergeSettings(boolean baseChanges);
}
