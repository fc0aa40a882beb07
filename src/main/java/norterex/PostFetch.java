package norterex;

import java.nio.file.Path;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Finishes a repository whose commits were fetched for the first time: origin/HEAD is set to the
 * remote's default branch, as a clone would have done.
 */
public final class PostFetch {

    private PostFetch() {
    }

    public static void finish(@NotNull RepositoryClientEnvironment env, @NotNull CommandListener listener) throws OperationFailedException {
        new SetHeadCommand(env.getRepositoryPath(), env.getGitExecutableHolder()).setHead(listener);
    }

    private static final class SetHeadCommand extends PathGitCommand {
        SetHeadCommand(@NotNull Path directory, @NotNull com.miratra.git.core.executable.GitExecutable executable) {
            super(directory, executable);
        }

        void setHead(@NotNull CommandListener listener) throws OperationFailedException {
            // A repository without a reachable origin keeps no origin/HEAD; that is no failure.
            execute("remote", Arrays.asList("set-head", "origin", "--auto"), null, listener, true, null, null);
        }
    }
}
