package norterex;

import java.nio.file.Path;

import com.miratra.git.core.executable.GitExecutable;
import org.jetbrains.annotations.NotNull;

/**
 * Runs {@code git tag -d} to delete tags in the repository at the path.
 */
public final class TagDeleteCommand extends PathGitCommand {

    public TagDeleteCommand(@NotNull Path repositoryPath, @NotNull GitExecutable executable) {
        super(repositoryPath, executable);
    }
}
