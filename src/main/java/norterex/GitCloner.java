package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Clones a Git repository with "git clone", run in the given directory.
 */
public final class GitCloner extends PathGitCommand {

    public GitCloner(@NotNull Path directory, @NotNull com.miratra.git.core.executable.GitExecutable executable) {
        super(directory, executable);
    }

    /**
     * Clones the remote into the target; with a branch only that branch is checked out, with a
     * depth greater than 0 only that many commits are fetched.
     */
    public void cloneRepo(@NotNull RemoteUri remoteUri, @Nullable GitRef branch, int depth, @NotNull Path target,
                          @NotNull CommandListener listener, @NotNull ProgressDisplay progress, @NotNull ProgressMonitor monitor)
            throws OperationFailedException {
        final List<String> args = new ArrayList<>();
        args.add("--progress");
        if (branch != null) {
            args.add("--branch");
            args.add(branch.getBranchName());
        }
        if (depth > 0) {
            args.add("--depth");
            args.add(String.valueOf(depth));
        }
        args.add("--");
        args.add(remoteUri.getRawString());
        args.add(target.toString());
        final OutputCallback progressFilter = new CombinedProgressParser(progress, "Receiving objects", "Resolving deltas", "Checking out files");
        runRemoteCommand("clone", args, new GitOutputHandler(listener, progressFilter), true, remoteUri.toUrlString(true), monitor);
    }
}
