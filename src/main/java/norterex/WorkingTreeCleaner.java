package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.miratra.git.core.executable.GitExecutable;
import org.eclipse.jgit.util.QuotedString;
import org.jetbrains.annotations.NotNull;

/**
 * Removes files Git does not track from the working tree: either only the ignored ones or the
 * untracked ones that are not ignored, optionally with untracked directories.
 */
public final class WorkingTreeCleaner extends PathGitCommand {

    private static final String WOULD_REMOVE = "Would remove ";

    public WorkingTreeCleaner(@NotNull Path repoPath, @NotNull GitExecutable executable) {
        super(repoPath, executable);
    }

    /**
     * The paths (relative to the working tree) that deleteFiles would remove with the same flags.
     */
    @NotNull
    public List<String> listFiles(boolean onlyIgnored, boolean untrackedDirectories, @NotNull CommandListener listener) throws OperationFailedException {
        List<String> files = new ArrayList<>();
        run("clean", arguments("-n", onlyIgnored, untrackedDirectories), new CommandOutputRecorder(listener) {
            @Override
            public void onOutputLine(@NotNull String line) {
                if (line.startsWith(WOULD_REMOVE)) {
                    // unquoted, so that deleteFiles can name the path to git again
                    files.add(QuotedString.GIT_PATH.dequote(line.substring(WOULD_REMOVE.length())));
                } else {
                    super.onOutputLine(line);
                }
            }
        });
        return files;
    }

    /**
     * Removes the given paths of listFiles, and no file that appeared since; a long list in several
     * runs, as BatchedPathsGitCommand passes paths.
     */
    public void deleteFiles(boolean onlyIgnored, boolean untrackedDirectories, @NotNull List<String> files, @NotNull CommandListener listener) throws OperationFailedException {
        for (int done = 0; done < files.size(); done += BatchedPathsGitCommand.PATHS_PER_RUN) {
            List<String> args = arguments("-f", onlyIgnored, untrackedDirectories);
            args.add("--");
            args.addAll(files.subList(done, Math.min(done + BatchedPathsGitCommand.PATHS_PER_RUN, files.size())));
            execute("clean", args, env -> ((Map) env).put("GIT_LITERAL_PATHSPECS", "1"), listener, false, null, null, null);
        }
    }

    @NotNull
    private static List<String> arguments(@NotNull String mode, boolean onlyIgnored, boolean untrackedDirectories) {
        List<String> args = new ArrayList<>();
        args.add(mode);
        if (onlyIgnored) {
            args.add("-X");
        }
        if (untrackedDirectories) {
            args.add("-d");
        }
        return args;
    }
}
