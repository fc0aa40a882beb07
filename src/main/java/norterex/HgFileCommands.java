package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.q.io.PathUtils;
import org.jetbrains.annotations.NotNull;

/**
 * The Mercurial commands on the files of the working copy: removing ("hg remove") and renaming
 * ("hg rename") them.
 */
public final class HgFileCommands extends GitCommand {

    public HgFileCommands(@NotNull RootedRepository repository, @NotNull GitExecutor executor,
                          @NotNull com.miratra.util.io.TempFiles tempFiles) {
        super(repository, executor, tempFiles);
    }

    /**
     * Removes the files from the repository and the working copy; with force also modified and
     * added files.
     */
    public void remove(@NotNull List<RepoPath> paths, boolean force, @NotNull CommandListener listener,
                       @NotNull ProgressDisplay options) throws OperationFailedException {
        final List<String> params = new ArrayList<>();
        if (force) {
            params.add("--force");
        }
        runWithListFile("remove", resolvePaths(paths), params, listener, options);
    }

    /**
     * Renames (moves) the file and records the rename; a rename hg refuses (exit code 1, e.g. onto
     * a tracked file) fails with hg's text.
     */
    public void rename(@NotNull RepoPath source, @NotNull RepoPath target, @NotNull CommandListener listener,
                       @NotNull ProgressMonitor monitor) throws OperationFailedException {
        final List<String> args = new ArrayList<>();
        args.add(PathUtils.toNativeString(resolvePath(source)));
        args.add(PathUtils.toNativeString(resolvePath(target)));
        final CommandOutputRecorder sink = new CommandOutputRecorder(listener);
        final int exitCode = run("rename", args, sink, monitor);
        if (exitCode != 0) {
            throw sink.createException("rename", exitCode);
        }
    }
}
