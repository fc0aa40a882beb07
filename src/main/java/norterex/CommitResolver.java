package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the pull request state of a repository, in which commits are looked up.
 */
public interface CommitResolver {

    @Nullable
    PullRequestSource resolve(@NotNull RootedRepository repository);
}
