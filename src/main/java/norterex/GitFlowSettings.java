package norterex;

import org.jetbrains.annotations.NotNull;

public class GitFlowSettings {
    @NotNull
    private final Preferences config;
    private final boolean gitFlowEnabled;
    private boolean showRemoteOnly;

    public GitFlowSettings(boolean gitFlowEnabled, @NotNull Preferences config) {
        this.gitFlowEnabled = gitFlowEnabled;
        // Defaults to true when the preference is not stored yet.
        this.showRemoteOnly = config.getBoolean("branches.git.flow.showRemoteOnly", true);
        this.config = config;
    }

    public boolean getGitFlowEnabled() {
        return this.gitFlowEnabled;
    }

    public boolean getShowRemoteOnly() {
        return this.showRemoteOnly;
    }

    /**
     * Writes through to preferences right away so the choice outlasts this object; gitFlowEnabled,
     * by contrast, is fixed at construction.
     */
    public void setShowRemoteOnly(boolean showRemoteOnly) {
        this.showRemoteOnly = showRemoteOnly;
        this.config.putBoolean("branches.git.flow.showRemoteOnly", showRemoteOnly);
    }
}
