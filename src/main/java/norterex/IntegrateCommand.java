package norterex;

import com.miratra.norterex.RepoContext;
import org.jetbrains.annotations.NotNull;

/**
 * The git-flow integrate command of a repository window; the task built by its dialog runs on the
 * window's task runner.
 */
final class IntegrateCommand {

    @NotNull
    final RepoContext context;

    IntegrateCommand(@NotNull RepoContext context) {
        this.context = context;
    }
}
