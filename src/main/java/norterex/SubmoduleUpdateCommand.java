package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.git.core.executable.GitExecutable;
import com.miratra.q.io.FileAccess;

import org.jetbrains.annotations.NotNull;

/**
 * Runs {@code git submodule init} and {@code git submodule update} for one submodule path.
 */
public class SubmoduleUpdateCommand extends BatchedPathsGitCommand {

    public SubmoduleUpdateCommand(@NotNull RootedRepository context, @NotNull GitExecutable executable, @NotNull FileAccess files) {
        super(context, executable, files);
    }

    /**
     * Registers the submodule's URL in the repository's config.
     */
    public void initialize(@NotNull RepoPath path, boolean quiet) throws OperationFailedException {
        final List args = new ArrayList();
        args.add("init");
        if (quiet) {
            args.add("--quiet");
        }
        args.add("--");
        args.add(path.getUnrootedPath());
        runCommand("submodule", args, CommandListener.DEFAULT);
    }

    /**
     * Checks out the registered commit in the submodule, without fetching.
     */
    public void update(@NotNull RepoPath path, @NotNull CommandListener listener) throws OperationFailedException {
        updateWithOptions(path, false, false, listener);
    }

    /**
     * Updates the submodule as configured by submodule.$name.update; init first registers it, and
     * without fetch only commits already present are used.
     */
    public void updateWithOptions(@NotNull RepoPath path, boolean init, boolean fetch, @NotNull CommandListener listener) throws OperationFailedException {
        final List args = new ArrayList();
        args.add("update");
        if (init) {
            args.add("--init");
        }
        if (!fetch) {
            args.add("--no-fetch");
        }
        args.add("--");
        args.add(path.getUnrootedPath());
        runCommand("submodule", args, listener);
    }
}
