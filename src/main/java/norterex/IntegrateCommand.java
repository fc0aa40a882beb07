package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The git-flow integrate command of a repository window; the task built by its dialog runs on the
 * window's task runner.
 */
final class IntegrateCommand {

    @NotNull
    final RepoView context;

    IntegrateCommand(@NotNull RepoView context) {
        this.context = context;
    }
}
