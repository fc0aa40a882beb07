package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.git.core.executable.GitExecutable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs {@code git update-ref} in a repository.
 */
public final class RefUpdateCommand extends RepositoryGitCommand {

    public RefUpdateCommand(@NotNull RootedRepository context, @NotNull GitExecutable executable) {
        super(context, executable);
    }

    /**
     * Points the ref at the commit, creating it if needed.
     *
     * @param message the reflog message, null for Git's default
     */
    public void updateRef(@NotNull GitRef ref, @NotNull CommitId commit, @Nullable String message,
                          @NotNull CommandListener listener) throws OperationFailedException {
        final List<String> args = new ArrayList<>();
        if (message != null) {
            args.add("-m");
            args.add(message);
        }
        args.add(ref.getName());
        args.add(commit.getFullId());
        runCommand("update-ref", args, listener);
    }
}
