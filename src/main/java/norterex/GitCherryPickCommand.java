package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.git.core.executable.GitExecutable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs {@code git cherry-pick} in a repository.
 */
public final class GitCherryPickCommand extends RepositoryGitCommand {

    public GitCherryPickCommand(@NotNull RootedRepository context, @NotNull GitExecutable executable, @NotNull LocalGitRepository repository,
                                @NotNull GitCredentials credentials) {
        super(context, executable);
    }

    /**
     * Applies the changes of the commit; without {@code commit} they are only left in the index and
     * working tree. Conflicts end the command normally and leave the pick in progress.
     *
     * @param mainline     the parent number to diff a merge commit against, null for other commits
     * @param recordOrigin whether the commit message tells which commit was picked
     * @param subtree      the directory the changes are applied under, the root for the whole tree
     */
    public void cherryPick(@NotNull CommitId commitId, @Nullable Integer mainline, boolean commit, boolean allowEmpty,
                           boolean recordOrigin, @NotNull RepoPath subtree, @NotNull CommandListener listener)
            throws OperationFailedException {
        final List<String> args = new ArrayList<>();
        if (commit) {
            if (allowEmpty) {
                args.add("--allow-empty");
            }
            if (recordOrigin) {
                args.add("-x");
            }
        } else {
            args.add("--no-commit");
        }
        if (mainline != null) {
            args.add("--mainline");
            args.add(String.valueOf(mainline));
        }
        if (!subtree.isRoot()) {
            args.add("-Xsubtree=" + subtree.getUnrootedPath());
        }
        args.add(commitId.getFullId());
        // Exit code 1 means conflicts, which the caller reads from the repository state.
        run("cherry-pick", args, listener, false, null, new int[]{1}, null);
    }
}
