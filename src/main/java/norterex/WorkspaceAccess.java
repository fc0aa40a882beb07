package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the actions of a workspace read from it: the enablement check of its settings, the state
 * of its branch filter and the host of its bug tracker links.
 */
public interface WorkspaceAccess {
    @NotNull
    ActionEnabledCheck getSettings();

    @NotNull
    FilterState getFilterState();

    @NotNull
    BugtrackerHost getContext();
}
