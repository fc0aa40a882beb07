package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Supplies the pull request state of a repository.
 */
public interface PullRequestStateProvider {

    /**
     * The state, or null if the repository has none.
     */
    @Nullable
    PullRequestSource getState(@NotNull RootedRepository repository);
}
