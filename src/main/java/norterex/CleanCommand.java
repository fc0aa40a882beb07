package norterex;

import com.miratra.git.core.executable.GitExecutable;
import org.jetbrains.annotations.NotNull;

/**
 * Runs {@code git clean} in the working tree of a repository.
 */
public final class CleanCommand extends PathGitCommand {

    public CleanCommand(@NotNull RootedRepository repository, @NotNull GitExecutable executable) {
        super(repository.getPath(), executable);
    }
}
