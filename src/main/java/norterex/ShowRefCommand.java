package norterex;

import java.nio.file.Path;

import com.miratra.git.core.executable.GitExecutable;
import org.jetbrains.annotations.NotNull;

/**
 * Runs {@code git show-ref} in the repository at the path.
 */
public final class ShowRefCommand extends PathGitCommand {

    public ShowRefCommand(@NotNull Path repositoryPath, @NotNull GitExecutable executable) {
        super(repositoryPath, executable);
    }
}
