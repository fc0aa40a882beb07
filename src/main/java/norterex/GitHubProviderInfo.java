package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Names of the GitHub hosting provider.
 */
public final class GitHubProviderInfo implements ProviderInfo {
    public static final GitHubProviderInfo INSTANCE = new GitHubProviderInfo();

    private GitHubProviderInfo() {
    }

    @NotNull
    public String getName() {
        return "GitHub";
    }

    /** What GitHub calls its reviews. */
    @NotNull
    public String getLabel() {
        return "Pull Request";
    }
}
