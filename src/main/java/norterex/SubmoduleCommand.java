/*
 * Binds git command runs to a repository's path by passing that path and the git executable to its
 * superclass; the class declares no further members.
 */
package norterex;

import com.miratra.git.core.executable.GitExecutable;
import org.jetbrains.annotations.NotNull;

/**
 * Runs {@code git submodule} in a repository.
 */
public final class SubmoduleCommand extends PathGitCommand {

    public SubmoduleCommand(@NotNull RootedRepository repository, @NotNull GitExecutable executable,
                            @NotNull LocalGitRepository repositoryHandle, @NotNull GitCredentials credentials) {
        super(repository.getPath(), executable);
    }
}
