package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs {@code git subtree} commands in a repository.
 */
public final class SubtreeCommands {

    @NotNull
    private final RepositoryClientEnvironment environment;

    public SubtreeCommands(@NotNull RepositoryClientEnvironment environment) {
        this.environment = environment;
    }

    /**
     * Splits the history of the subtree below the target directory off into the branch.
     *
     * @param annotation the text put in front of the messages of the generated commits, or null
     * @param rejoin     whether the generated history is merged back, so later splits need not
     *                   generate it again
     */
    public void compareBranches(@NotNull RepoPath target, @NotNull GitRef branch, @Nullable String annotation, boolean rejoin,
                                @NotNull CommandListener listener) throws OperationFailedException {
        final List<String> args = new ArrayList<>();
        args.add("split");
        args.add("--prefix=" + target.getNativePath());
        if (annotation != null) {
            args.add("--annotate=" + annotation);
        }
        if (rejoin) {
            args.add("--rejoin");
        }
        args.add("--branch");
        args.add(branch.getBranchName());
        ActionWrapper.runGit(environment, listener, "subtree", args);
    }
}
