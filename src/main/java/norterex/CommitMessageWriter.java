package norterex;

import java.nio.file.Path;
import java.util.Arrays;

import com.miratra.git.core.executable.GitExecutable;
import org.jetbrains.annotations.NotNull;

/**
 * Replaces the message of the HEAD commit, leaving its content as it is.
 */
public final class CommitMessageWriter extends PathGitCommand {

    public CommitMessageWriter(@NotNull Path repoPath, @NotNull GitExecutable executable) {
        super(repoPath, executable);
    }

    public void writeMessage(@NotNull String message, @NotNull CommandListener listener) throws OperationFailedException {
        // --only without paths amends the commit without taking the staged changes along
        run("commit", Arrays.asList("--amend", "--only", "--allow-empty", "-m", message), listener);
    }
}
