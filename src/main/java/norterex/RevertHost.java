package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a revert started from the revert dialog runs with: the repository window's context.
 */
class RevertHost {

    @NotNull
    final RepoContext options;

    RevertHost(@NotNull RepoContext options) {
        this.options = options;
    }
}
