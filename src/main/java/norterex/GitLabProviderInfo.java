package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Names of the GitLab provider.
 */
public final class GitLabProviderInfo implements ProviderInfo {
    public static final GitLabProviderInfo INSTANCE = new GitLabProviderInfo();

    private GitLabProviderInfo() {
    }

    @NotNull
    public String getName() {
        return "GitLab";
    }

    /** What GitLab calls its reviews. */
    @NotNull
    public String getLabel() {
        return "Merge Request";
    }
}
