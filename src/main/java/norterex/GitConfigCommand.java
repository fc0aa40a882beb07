/*
 * Holds a repository together with the Git executable that its config commands are run with; both
 * are fixed at construction and only read back through the getters.
 */
package norterex;

import com.miratra.git.core.executable.CgGitExecutable;
import org.jetbrains.annotations.NotNull;

/**
 * Runs {@code git config} for a repository with the given Git executable.
 */
public final class GitConfigCommand {

    @NotNull
    private final RootedRepository repository;
    @NotNull
    private final CgGitExecutable executable;

    public GitConfigCommand(@NotNull RootedRepository repository, @NotNull CgGitExecutable executable) {
        this.repository = repository;
        this.executable = executable;
    }

    @NotNull
    public RootedRepository getRepository() {
        return repository;
    }

    @NotNull
    public CgGitExecutable getExecutable() {
        return executable;
    }
}
