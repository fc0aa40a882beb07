package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a revert started from the revert dialog runs with: the repository window's context.
 */
class RevertHost {

    @NotNull
    final RepoView options;

    RevertHost(@NotNull RepoView options) {
        this.options = options;
    }
}
