/*
 * Passes through two git-flow switches, whether it is on and whether only remote branches show,
 * reading the settings on each call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The git-flow settings of a repository tab.
 */
public final class FlowConfig {

    private final GitFlowSettings settings;

    public FlowConfig(@NotNull GitFlowSettings settings) {
        this.settings = settings;
    }

    public boolean isEnabled() {
        return settings.getGitFlowEnabled();
    }

    public boolean isShowRemoteOnly() {
        return settings.getShowRemoteOnly();
    }
}
