package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Brings the remote branch information of a freshly updated repository up to date: the remote's
 * default branch is stored as refs/remotes/origin/HEAD.
 */
final class BranchRefresher extends RepositoryGitCommand {

    private BranchRefresher(@NotNull RepositoryClientEnvironment environment) {
        super(environment.getRepository(), environment);
    }

    static void refresh(@NotNull RepositoryClientEnvironment environment, @NotNull CommandListener listener) throws OperationFailedException {
        final List args = new ArrayList();
        args.add("set-head");
        args.add("origin");
        args.add("--auto");
        new BranchRefresher(environment).runCommand("remote", args, listener);
    }
}
