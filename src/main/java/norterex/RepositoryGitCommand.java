package norterex;

import com.miratra.git.core.executable.GitExecutable;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A Git command run in the root directory of a repository.
 */
public class RepositoryGitCommand extends PathGitCommand {

    @NotNull
    private final Repository7 context;

    public RepositoryGitCommand(@NotNull Repository7 context, @NotNull GitExecutable executable) {
        super(context.getPath(), executable);
        this.context = context;
    }

    @NotNull
    public Repository7 getContext() {
        return context;
    }

    @NotNull
    public Repository7 getRepository() {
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
