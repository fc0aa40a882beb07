package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A review thread of a pull request, tied to the place it comments on.
 */
public interface PullRequestThread {

    /**
     * Where the thread is anchored.
     */
    @NotNull
    ProviderAnchor getAnchor();
}
