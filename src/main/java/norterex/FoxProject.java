package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The Git options a repository environment was built with; a snapshot, so later changes of the
 * options apply to environments built afterwards.
 */
public final class FoxProject {
    private final boolean enabled;
    private final GitOptions gitOptions;

    public FoxProject(boolean enabled, @NotNull GitOptions gitOptions) {
        this.enabled = enabled;
        this.gitOptions = gitOptions;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @NotNull
    public GitOptions getGitOptions() {
        return gitOptions;
    }
}
