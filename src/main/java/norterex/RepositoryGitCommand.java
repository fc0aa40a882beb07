package norterex;

import com.miratra.git.core.executable.GitExecutable;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A Git command run in the root directory of a repository.
 */
public class RepositoryGitCommand extends PathGitCommand {

    @NotNull
    private final RootedRepository context;

    public RepositoryGitCommand(@NotNull RootedRepository context, @NotNull GitExecutable executable) {
        super(context.getPath(), executable);
        this.context = context;
    }

    @NotNull
    public RootedRepository getContext() {
        return context;
    }

    @NotNull
    public RootedRepository getRepository() {
        return context;
    }

    /**
     * The file system path of a path inside the repository.
     */
    @NotNull
    protected Path toAbsolutePath(@NotNull RepoPath path) {
        return RepoPath.resolveIn(context.getPath(), path);
    }
}
