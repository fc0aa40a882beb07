package norterex;

import java.nio.file.Path;

import com.miratra.git.core.executable.GitExecutable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the history commands of a file of a repository, or of the whole repository if no file is
 * given.
 */
public final class FileHistoryCommand extends PathGitCommand {

    public FileHistoryCommand(@NotNull RootedRepository repository, @Nullable Path file, @NotNull GitExecutable executable) {
        super(repository.getPath(), executable);
    }
}
