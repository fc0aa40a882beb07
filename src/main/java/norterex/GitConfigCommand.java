package norterex;

import com.miratra.git.core.executable.CgGitExecutable;
import org.jetbrains.annotations.NotNull;

/**
 * Runs {@code git config} for a repository with the given Git executable.
 */
public final class GitConfigCommand {

    @NotNull
    private final Repository7 repository;
    @NotNull
    private final CgGitExecutable executable;

    public GitConfigCommand(@NotNull Repository7 repository, @NotNull CgGitExecutable executable) {
        this.repository = repository;
        this.executable = executable;
    }

    @NotNull
    public Repository7 getRepository() {
        return repository;
    }

    @NotNull
    public CgGitExecutable getExecutable() {
        return executable;
    }
}
