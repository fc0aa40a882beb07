package norterex;

import java.nio.file.Path;

import com.miratra.git.core.executable.GitExecutable;
import org.jetbrains.annotations.NotNull;

/**
 * Runs {@code git tag} to create tags in the repository at the path.
 */
public final class TagCreateCommand extends PathGitCommand {

    public TagCreateCommand(@NotNull Path repositoryPath, @NotNull GitExecutable executable) {
        super(repositoryPath, executable);
    }
}
