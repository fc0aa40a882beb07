package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.git.core.executable.GitExecutable;
import com.miratra.q.io.FileAccess;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Git command run in the root directory of a repository, with helpers for commands that take
 * file paths: long path lists are passed in several runs.
 */
public class BatchedPathsGitCommand extends PathGitCommand {

    /** The most paths passed to one run, so the command line stays short enough everywhere. */
    static final int PATHS_PER_RUN = 100;

    @NotNull
    private final RootedRepository context;

    public BatchedPathsGitCommand(@NotNull RootedRepository context, @NotNull GitExecutable executable, @NotNull FileAccess files) {
        super(context.getPath(), executable);
        this.context = context;
    }

    @NotNull
    public RootedRepository getContext() {
        return context;
    }

    /**
     * Runs {@code git <verb> <args> -- <paths>} for the paths, a part of them at a time; the
     * progress counts the paths done.
     *
     * @param paths     repository paths (RepoPath) or path strings
     * @param exitCodes exit codes accepted besides 0
     */
    protected void runCommandOnPaths(@NotNull String verb, @NotNull List paths, @NotNull List args,
                                     @NotNull CommandListener listener, @Nullable ProgressDisplay progress,
                                     @NotNull int[] exitCodes) throws OperationFailedException {
        final int total = paths.size();
        int done = 0;
        while (done < total) {
            final int end = Math.min(done + PATHS_PER_RUN, total);
            final List<String> runArgs = new ArrayList<>(args.size() + end - done + 1);
            for (Object arg : args) {
                runArgs.add(String.valueOf(arg));
            }
            runArgs.add("--");
            for (Object path : paths.subList(done, end)) {
                runArgs.add(path instanceof RepoPath ? ((RepoPath) path).getUnrootedPath() : String.valueOf(path));
            }
            executeCommand(verb, runArgs, listener, false, null, exitCodes.length > 0 ? exitCodes : null, null);
            done = end;
            if (progress != null) {
                progress.setProgress(done, total);
            }
        }
    }

    protected void runCommandForPaths(@NotNull String verb, @NotNull List paths, @NotNull List args,
                                      @NotNull CommandListener listener, @Nullable ProgressDisplay progress,
                                      @NotNull int[] exitCodes) throws OperationFailedException {
        runCommandOnPaths(verb, paths, args, listener, progress, exitCodes);
    }
}
