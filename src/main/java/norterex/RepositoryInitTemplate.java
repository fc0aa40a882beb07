package norterex;

import java.nio.file.Path;
import java.util.Arrays;

import com.miratra.git.core.executable.GitExecutable;
import org.jetbrains.annotations.NotNull;

/**
 * Sets up a freshly initialized repository, so that its first commit goes to the given branch.
 */
public final class RepositoryInitTemplate extends PathGitCommand {

    public RepositoryInitTemplate(@NotNull Path repoPath, @NotNull GitExecutable executable) {
        super(repoPath, executable);
    }

    public void apply(@NotNull String branchName, @NotNull CommandListener listener) throws OperationFailedException {
        run("symbolic-ref", Arrays.asList("HEAD", "refs/heads/" + branchName), listener);
    }
}
