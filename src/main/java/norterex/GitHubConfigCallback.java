/*
 * Single-method callback whose success method receives a GitHubSettings configuration.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface GitHubConfigCallback
{
    void success(@NotNull GitHubSettings config);
}
