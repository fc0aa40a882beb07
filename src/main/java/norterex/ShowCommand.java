package norterex;

import java.nio.file.Path;

import com.miratra.git.core.executable.GitExecutable;
import com.miratra.q.io.FileSystemAccess;
import org.jetbrains.annotations.NotNull;

/**
 * Runs {@code git show} in the repository at the path.
 */
public final class ShowCommand extends PathGitCommand {

    public ShowCommand(@NotNull Path repositoryPath, @NotNull GitExecutable executable, @NotNull FileSystemAccess fileSystem) {
        super(repositoryPath, executable);
    }
}
