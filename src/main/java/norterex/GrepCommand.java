package norterex;

import com.miratra.git.core.executable.GitExecutable;
import org.jetbrains.annotations.NotNull;

/**
 * Runs {@code git grep} in a repository.
 */
public final class GrepCommand extends PathGitCommand {

    public GrepCommand(@NotNull RootedRepository repository, @NotNull GitExecutable executable) {
        super(repository.getPath(), executable);
    }
}
