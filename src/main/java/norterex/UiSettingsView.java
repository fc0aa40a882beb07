/*
 * Joins the options, auto-refresh, scan and action-enabled views with getters for the Git, Hg,
 * compare, conflict and pattern option groups, two support flags and an auto-refresh switch.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface UiSettingsView
extends OptionsInterface,
AutoRefreshSettings,
ScanSettings,
ActionEnabledCheck {
    @NotNull
    public GitOptions getGitOptions();

    @NotNull
    public StashSettings getHgOptions();

    @NotNull
    public CompareWithWorkingTreeOption getCompareOption();

    @NotNull
    public ConflictSettings getConflictSolverOptions();

    @NotNull
    public PatternOptions getPatternOptions();

    public boolean isGitSupported();

    public boolean isHgSupported();

    public boolean isAutoRefresh();

    public void setAutoRefresh(boolean value);

    /**
     * The user interface context that dialogs opened with these settings build their controls in.
     */
    @NotNull
    default UiContext getUiContext() {
        // Nothing is stored: each call asks UiContext.current() again, so the result depends on
        // when it is called.
        return UiContext.current();
    }
}
