package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.miratra.git.core.executable.GitExecutable;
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
                    files.add(line.substring(WOULD_REMOVE.length()));
                } else {
                    super.onOutputLine(line);
                }
            }
        });
        return files;
    }

    public void deleteFiles(boolean onlyIgnored, boolean untrackedDirectories, @NotNull CommandListener listener) throws OperationFailedException {
        run("clean", arguments("-f", onlyIgnored, untrackedDirectories), listener);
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
