/*
 * Holds the Git-Flow settings for the branch panel. The enabled flag is fixed at construction. The
 * show-remote-only flag is read from preferences under one key, defaulting to true, and written
 * back to that key on every change. Whether merging is allowed is a global property, read again on
 * each call to isMergeAllowed.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;
import org.jetbrains.annotations.NotNull;

public class GitFlowSettings {
    private static final BooleanProperty INTEGRATE_MERGE_ALLOWED =
        new @QPropDescB(key = "gitflow.integrateAllowMerge", def = true, needsRestart = false,
                    desc = "Set the option to `false` to offer only rebasing when integrating the base branch into a Git-Flow feature.") BooleanProperty() {
        };

    @NotNull
    private final Preferences config;
    private final boolean gitFlowEnabled;
    /**
     * This field is mutable. setShowRemoteOnly keeps it matched with the stored preference.
     */
    private boolean showRemoteOnly;

    public GitFlowSettings(boolean gitFlowEnabled, @NotNull Preferences config) {
        this.gitFlowEnabled = gitFlowEnabled;
        // The preference is read only once, here, so changes made to it later by other code are
        // not seen by this instance.
        this.showRemoteOnly = config.getBoolean("branches.git.flow.showRemoteOnly", true);
        this.config = config;
    }

    // Whether integrating the base branch may merge it; otherwise only rebasing is offered.
    public static boolean isMergeAllowed() {
        return INTEGRATE_MERGE_ALLOWED.getValue();
    }

    public boolean getGitFlowEnabled() {
        return this.gitFlowEnabled;
    }

    public boolean getShowRemoteOnly() {
        return this.showRemoteOnly;
    }

    public void setShowRemoteOnly(boolean showRemoteOnly) {
        this.showRemoteOnly = showRemoteOnly;
        this.config.putBoolean("branches.git.flow.showRemoteOnly", showRemoteOnly);
    }
}
