package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the panels of a repository window share: where the last used remote branches are stored
 * and the user interface settings.
 */
public final class PanelContext {

    private final LastRemoteBranchStore store;
    private final UiSettingsView uiSettings;

    public PanelContext(@NotNull LastRemoteBranchStore store, @NotNull UiSettingsView uiSettings) {
        this.store = store;
        this.uiSettings = uiSettings;
    }

    @NotNull
    public LastRemoteBranchStore getStore() {
        return store;
    }

    @NotNull
    public UiSettingsView getUiSettings() {
        return uiSettings;
    }
}
