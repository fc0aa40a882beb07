package norterex;

import com.miratra.git.core.executable.GitExecutable;
import org.jetbrains.annotations.NotNull;

/**
 * Runs {@code git reflog} for the refs of a repository.
 */
public final class ReflogCommand extends PathGitCommand {

    public ReflogCommand(@NotNull RootedRepository repository, @NotNull GitExecutable executable) {
        super(repository.getPath(), executable);
    }
}
