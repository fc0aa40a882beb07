package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the GitHub configuration once an operation completes successfully.
 */
public interface TokenCallback2
{
    void success(@NotNull GitHubSettings config);
}
